/*
 * Loads local image files, content URIs and drawable resources into an ImageView through Picasso,
 * with per-kind defaults for avatars, page thumbnails and binder covers. The named helpers only
 * choose error and placeholder drawables, size limits, cache use and scaling. They then fall
 * through the shorter load overloads into the ten-argument one. That overload wraps the path with
 * Scheme.FILE, adds each optional setting and picks the resize mode from the scale type. The Uri
 * overloads follow the same chain without wrapping, and each call gets Picasso from the
 * application context, so no state is kept besides the logger.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Scheme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXImageLoader
{
	/**
	 * Written to only when a load is asked for with a null target view.
	 */
	private static Logger logger = LoggerFactory.getLogger(MXImageLoader.class);
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private MXImageLoader() {
		
	}
	
	public static void loadAvatar(ImageView imageView, String local_path)
    {
		// Keeps the memory cache in use.
		loadAvatar(imageView, local_path, false);
    }
    
    public static void loadRosterAvatar(ImageView imageView, String local_path) 
    {
    	// Uses the attendee drawable as both the error and the placeholder image, with the user
    	// avatar size limits; resizing is on, so the chain below ends in CENTER_INSIDE scaling
    	// within those bounds, and the memory cache is always used.
    	load(local_path, R.drawable.meet_attendees_avatar, R.drawable.meet_attendees_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, false, true);

    }
    
    public static void loadAvatar(ImageView imageView, String local_path, boolean skipMemoryCache) 
    {
    	// Same drawable while loading and on failure; with resizing on and the default
    	// CENTER_INSIDE, the image is scaled down to fit inside the avatar width and height limits
    	// without cropping.
    	load(local_path, R.drawable.user_default_avatar, R.drawable.user_default_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }
    
    public static void loadAvatar2x(ImageView imageView, String local_path) 
    {
    	loadAvatar2x(imageView, local_path, false);
    }
    
    public static void loadAvatar2x(ImageView imageView, String local_path, boolean skipMemoryCache) 
    {
    	// Takes the same drawable and the same avatar size limits as loadAvatar.
    	load(local_path, R.drawable.user_default_avatar, R.drawable.user_default_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0], AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }
    
    public static void loadResource(ImageView imageView, int resId)
    {
    	loadResource(imageView, resId, false);
    }
    
    public static void loadResource(ImageView imageView, int resId, boolean skipMemoryCache)
    {
    	// Drawable resources bypass the file path chain: no placeholder, error image or resize is
    	// set, only the optional cache skip.
    	Picasso picasso = Picasso.with(ApplicationDelegate.getInstance().getApplication());
    	if (skipMemoryCache)
    		picasso.load(resId).skipMemoryCache().into(imageView);
    	else
    		picasso.load(resId).into(imageView);
    }
    
    public static void loadPageThumbnail(ImageView imageView, String local_path) 
    {
    	// Plain thumbnail: memory cache on and no resize, so the file is shown at its decoded
    	// size.
    	loadPageThumbnail(imageView, local_path, false, false);
    }
    
    public static void loadPageThumbnail(ImageView imageView, String local_path, Boolean bResize) 
    {
    	loadPageThumbnail(imageView, local_path, false, bResize);
    }
    
    public static void loadPageThumbnail(ImageView imageView, String local_path, ImageView.ScaleType scaleType, Transformation transformation) 
    {
    	// Only these three scale types turn resizing on; any other, such as FIT_CENTER, leaves it
    	// off and the image loads unresized.
    	boolean bResize = false;
    	if (scaleType == ImageView.ScaleType.CENTER_CROP ||
    			scaleType == ImageView.ScaleType.FIT_XY ||
    			scaleType == ImageView.ScaleType.CENTER_INSIDE) {
    		bResize = true;
    	}
    	// Cropping uses the square thumbnail limits and the other types use the normal ones:
    	// CENTER_CROP resizes to MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE and crops, while CENTER_INSIDE
    	// resizes to MAX_IMG_SIZE_PAGE_THUMBNAIL. FIT_XY gets those bounds passed but ends in
    	// fit(), which ignores them.
    	boolean isSquare = scaleType == ImageView.ScaleType.CENTER_CROP;
    	// Zero for both drawable ids means no error and no placeholder image.
    	load(local_path, 0, 0, isSquare ? AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE[0] : AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0], 
    			isSquare ? AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE[1] : AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1], imageView, false, bResize, transformation, scaleType);
    }
    
    public static void loadPageThumbnail(ImageView imageView, String local_path, int defaultResId) 
    {
    	// The given drawable is used only as the placeholder; with error id zero a failed load
    	// shows no error image, and resizing is off.
    	load(local_path, 0, defaultResId, AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0], AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1], imageView, false, false);
    }
    
    public static void loadPageThumbnail(ImageView imageView, String local_path, boolean skipMemoryCache, boolean bResize)
    {
    	// No drawables, and resizing follows bResize with the default CENTER_INSIDE scaling.
    	load(local_path, 0, 0, AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0], AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1], imageView, skipMemoryCache, bResize);
    }
    
    public static void loadBigBinderCover(ImageView imageView, String local_path, boolean bTeamBinder) 
    {
    	loadBigBinderCover(imageView, local_path, bTeamBinder, false);
    }
    
    public static void loadBigBinderCover(ImageView imageView, String local_path, boolean bTeamBinder, boolean skipMemoryCache) 
    {
    	// Team binders get the team cover as both placeholder and error image, others the default
    	// home thumbnail; the image is fitted inside the binder cover limits.
    	load(local_path, bTeamBinder ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image, bTeamBinder ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }
    
    public static void loadSmallBinderCover(ImageView imageView, String local_path, boolean bTeamBinder) 
    {
    	loadSmallBinderCover(imageView, local_path, bTeamBinder, false);
    }
    
    public static void loadSmallBinderCover(ImageView imageView, String local_path, boolean bTeamBinder, boolean skipMemoryCache) 
    {
    	// Differs from the big cover only in the team drawable; the size limits are the same
    	// binder cover bounds.
    	load(local_path, bTeamBinder ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image, bTeamBinder ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }
    
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView imageView) 
    {
    	// Defaults: memory cache on and resizing on.
    	load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, imageView, false, true);
    }
    
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize) 
    {
    	// Scale type defaults to CENTER_INSIDE.
    	load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, target, skipMemoryCache, bResize, ImageView.ScaleType.CENTER_INSIDE);
    }
    
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize, ImageView.ScaleType scaleType) 
    {
    	// No transformation.
    	load(local_path, errorResId, placeholderResId, targetWidth, targetHeight, target, skipMemoryCache, bResize, null, scaleType);
    }
    
    public static void load(String local_path, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView target, boolean skipMemoryCache, boolean bResize, Transformation transformation, ImageView.ScaleType scaleType) 
    {
    	// A null target is logged and no request is made, so no placeholder appears either.
    	if (target == null) {
    		logger.error("target is null");
    		return;
    	}
    	
    	Picasso picasso = Picasso.with(ApplicationDelegate.getInstance().getApplication());
    	// The path is passed through Scheme.FILE.wrap before Picasso takes it, so callers pass a
    	// bare local path.
    	RequestCreator imgRequestCreator = picasso.load(Scheme.FILE.wrap(local_path));
    	
    	// Zero marks an absent drawable, since Android resource ids are nonzero.
    	if (errorResId != 0) {
    		imgRequestCreator = imgRequestCreator.error(errorResId);
    	}
    	
    	if (placeholderResId != 0) {
    		imgRequestCreator = imgRequestCreator.placeholder(placeholderResId);
    	}
    	
    	// Picasso's memory cache is neither read nor written for this request, so an image changed
    	// on disk under the same path is decoded again.
    	if (skipMemoryCache)
    		imgRequestCreator = imgRequestCreator.skipMemoryCache();
    	
    	if (transformation != null) {
    		imgRequestCreator = imgRequestCreator.transform(transformation);
    	}
    	
    	// With resizing on, the scale type decides the mode: CENTER_INSIDE scales to fit within
    	// targetWidth by targetHeight, CENTER_CROP fills those bounds and crops the excess, and
    	// FIT_XY sizes to the view itself.
    	if (bResize) {
    		if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
    			imgRequestCreator.resize(targetWidth, targetHeight).centerInside().into(target);
    		} else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
    			imgRequestCreator.resize(targetWidth, targetHeight).centerCrop().into(target);
    		} else if (scaleType == ImageView.ScaleType.FIT_XY) {
    			// FIT_XY calls fit(), which sizes to the view's own bounds.
    			imgRequestCreator.fit().into(target);
    		}
    	} else {
    		// Without resizing, the image is decoded at full size and targetWidth, targetHeight
    		// and scaleType go unused.
    		imgRequestCreator.into(target);
    	}
    }
    
    /**
     * Uri variant without a transformation.
     */
    public static void load(Uri uri, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView target, boolean skipMemoryCache, boolean resized, ImageView.ScaleType scaleType) {
    	load(uri, errorResId, placeholderResId, targetWidth, targetHeight, target, skipMemoryCache, resized, null, scaleType);
    }
    
    /**
     * Mirrors the file path version but loads the Uri as given, without Scheme.FILE wrapping.
     */
    public static void load(Uri uri, int errorResId, int placeholderResId, int targetWidth, int targetHeight, ImageView target, boolean skipMemoryCache, boolean resized, Transformation transformation, ImageView.ScaleType scaleType) {
    	// Null target: logged, nothing loaded.
    	if (target == null) {
    		logger.error("target is null");
    		return;
    	}
    	RequestCreator creator = null;
    	// A null uri still yields a request, which shows the placeholder instead of an image.
    	Picasso picasso = Picasso.with(ApplicationDelegate.getInstance().getApplication());
    	creator = picasso.load(uri);
    	
    	if (transformation != null)
    		creator = creator.transform(transformation);
    	
    	// Zero ids are skipped, as in the file path version.
    	if (errorResId != 0) {
    		creator = creator.error(errorResId);
    	}
    	
    	if (placeholderResId != 0) {
    		creator = creator.placeholder(placeholderResId);
    	}
    	
    	if (skipMemoryCache) {
    		creator = creator.skipMemoryCache();
    	}
    	
    	// Same scale type branches as the file path version.
    	if (resized) {
    		if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
    			creator.resize(targetWidth, targetHeight).centerInside().into(target);
    		} else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
    			creator.resize(targetWidth, targetHeight).centerCrop().into(target);
    		} else if (scaleType == ImageView.ScaleType.FIT_XY) {
    			creator.fit().into(target);
    		}
    	} else {
    		// Unresized: full decoded size.
    		creator.into(target);
    	}
    }
    
    /**
     * Shortest form: no placeholder, error image, transformation or resize; only the cache flag is
     * applied.
     */
    public static void load(ImageView imageView, Uri imageUri, boolean skipMemoryCache)
    {
    	Picasso picasso = Picasso.with(ApplicationDelegate.getInstance().getApplication());
    	RequestCreator creator = picasso.load(imageUri);
    	
    	if (skipMemoryCache)
    		creator.skipMemoryCache();
    	creator.into(imageView);
    }
}
