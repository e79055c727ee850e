/*
 * Hosts a HorContactFragment in select mode. It copies the caller's maxSelectNum, select_im and
 * isSingleSelectMode extras into the fragment's arguments, then adds the fragment to
 * fragment_holder.
 */
package com.alritro.nest.contacts.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.activity.fragment.HorContactFragment;
import com.alritro.park.R;

/**
 * 选择用户界面
 */
public class SelectUserActivity extends BasicActivity {

  private HorContactFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_user);
    // Defaults to -1 when there is no intent or no extra. The value is passed on to the fragment
    // unchanged.
    int maxSelectNum = -1;
    if (getIntent() != null) {
      maxSelectNum = getIntent().getIntExtra("maxSelectNum", -1);
    }
      fragment = new HorContactFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSelectMode", true);
      bundle.putInt("maxSelectNum", maxSelectNum);
      bundle.putBoolean("select_im", getIntent().getBooleanExtra("select_im", false));
      bundle.putBoolean("isSingleSelectMode",getIntent().getBooleanExtra("isSingleSelectMode",false));
      fragment.setArguments(bundle);

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.fragment_holder, fragment);
      ft.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the first one right after the commit above. It tells the
    // fragment it is visible again.
    fragment.onHiddenChanged(false);
  }
}
