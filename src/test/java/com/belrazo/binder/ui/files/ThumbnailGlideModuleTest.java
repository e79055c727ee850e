package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.PageThumbModelLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ModelLoader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The file list's thumbnails: Glide, set up from the manifest, loads a binder page through the page thumbnail loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailGlideModuleTest {

    @Test
    public void glideLoadsPagesThroughThePageThumbnailLoader() {
        List<ModelLoader<BinderPage, ?>> loaders =
                Glide.get(RuntimeEnvironment.getApplication()).getRegistry().getModelLoaders(new BinderPage());
        assertTrue(loaders.toString(), !loaders.isEmpty() && loaders.get(0) instanceof PageThumbModelLoader);
    }
}
