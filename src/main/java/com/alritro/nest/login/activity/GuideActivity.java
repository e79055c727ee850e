/*
 * A five-page first-run guide: the window is made full screen, the screen size is recorded, and
 * five inflated page layouts are shown by a ViewPager through ViewAdapter. Selecting a page moves
 * the dot indicator and runs that page's playN animation on ImageViews looked up in initView;
 * landing on the fifth page also calls setIsFirst on NSIMService. The pager's private right edge
 * effect is read by reflection, so that a scroll-state change while that glow is still running
 * opens LoginActivity and finishes this activity. The listener is attached after the adapter, so
 * page 0's animation is started by a call posted 300 ms later.
 */
package com.alritro.nest.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.fragment.BaseFragment;
import com.alritro.nest.login.utils.ScreenConvertUtil;
import com.alritro.nest.view.DotGuideView;
import com.alritro.park.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 第一次登陆
 */
public class GuideActivity extends BasicActivity {
    /**
     * Kept because inside the anonymous listener below, `this` would be the listener rather than
     * the activity.
     */
    private Context context;// 上下文

    private ViewPager viewPager;// 引导图片
    private DotGuideView dotGuide;// 引导

    private View view1, view2, view3, view4, view5;// view集合
    /**
     * Page order of this list is the index order used by the onPageSelected switch, and its size
     * sets the dot count.
     */
    private List<View> views;// view集合
    private LayoutInflater inflater;
    
    // 边缘动画
    private EdgeEffectCompat rightEdge;

    // 屏幕宽度
    protected int screenWidth = 0;
    // 屏幕高度
    protected int screenHeight = 0;

    /**
     * The first digit is the page whose inflated view each is found in; pages one and five have
     * seven views, the others six.
     */
    private ImageView iv11, iv12, iv13, iv14, iv15, iv16, iv17;
    private ImageView iv21, iv22, iv23, iv24, iv25, iv26;
    private ImageView iv31, iv32, iv33, iv34, iv35, iv36;
    private ImageView iv41, iv42, iv43, iv44, iv45, iv46;
    private ImageView iv51, iv52, iv53, iv54, iv55, iv56, iv57;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        // Must run before any playN call, since every animation start point is derived from
        // screenWidth and screenHeight.
        setWH();
        // Set up here, before the first playN call reaches convertW and convertH.
        ScreenConvertUtil.init(this);

        context = this;

        // 初始化view
        initView();

        viewPager = (ViewPager) this.findViewById(R.id.banner); // 图片容器
        // 初始化适配器
        viewPager.setAdapter(new ViewAdapter(views));
        
        // getDeclaredField throws NoSuchFieldException rather than returning null when ViewPager
        // lacks the field, so the catch is what handles that case; rightEdge then stays null and
        // the redirect to login never fires.
        try {    
    		Field left = viewPager.getClass().getDeclaredField("mLeftEdge");
    		Field right = viewPager.getClass().getDeclaredField("mRightEdge");
    		
    		if (left != null && right != null) {    
    			left.setAccessible(true);    
    			right.setAccessible(true);
    			// Only readable because setAccessible was called first; a failed cast to
    			// EdgeEffectCompat is also caught below.
    			rightEdge = (EdgeEffectCompat) right.get(viewPager);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    
        
        dotGuide = (DotGuideView) findViewById(R.id.dot_guide);
        // Needs initView to have filled views first, so the dot count matches the five pages.
        dotGuide.create(views.size());
        // 页面播放效果
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                dotGuide.current(position);
                switch (position) {
                case 0:
                    play1();
                    break;
                case 1:
                    play2();
                    break;
                case 2:
                    play3();
                    break;
                case 3:
                    play4();
                    break;
                case 4:
                    play5();
                    
                    // Reached only when index 4, the last of the five pages, is selected, and
                    // again each time the user returns to it.
                    NSIMService.getInstance(context).setIsFirst();

                    break;
                // Unreachable with the five-page list, since positions run from 0 to 4.
                default:
                    break;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            	// A ViewPager shows the right edge glow only when dragged past its last page, so
            	// an unfinished glow means the user pulled beyond page five; other scroll-state
            	// changes do nothing.
            	if (rightEdge != null && !rightEdge.isFinished()) {
            		// Reusing the launching intent and only retargeting its class carries its
            		// extras over to LoginActivity.
            		Intent intent = getIntent();
                    intent.setClass(context, LoginActivity.class);
                    AppManager.getAppManager().startActivity(GuideActivity.this, intent,
                            "");
                    AppManager.getAppManager().finishActivity(GuideActivity.this);
            	}
            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // The Handler binds to the main looper here; the delay lets layout finish before page 0 is
        // animated, since no page-selected event arrives for the first page.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onPageChangeListener.onPageSelected(0);
			}
		}, 300);
    }

    /**
     * 设置屏幕高度、宽度
     */
    private void setWH() {
        // Read after the full-screen flag is set, and stored in pixels.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度
        screenHeight = metric.heightPixels; // 屏幕高度
    }

    /**
     * 第一个图片播放
     */
    public void play1() {
        // Start offsets lie off screen: on a 1080-pixel-wide screen, -screenWidth / 3 is -360 and
        // screenWidth * 4 / 3 is 1440 (multiplication first, so 4320 / 3); targets are design
        // coordinates passed through convertW and convertH.
        BaseFragment.leftAnimatorSet(iv11, -screenWidth / 3,
                ScreenConvertUtil.convertW(45), ScreenConvertUtil.convertH(62));
        BaseFragment.leftAnimatorSet(iv12, -screenWidth / 3, ScreenConvertUtil.convertW(5),
                ScreenConvertUtil.convertH(714));
        BaseFragment.rightAnimatorSet(iv13, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(430), ScreenConvertUtil.convertH(158));
        BaseFragment.rightAnimatorSet(iv14, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(539), ScreenConvertUtil.convertH(558));
        // Same idea vertically: a 1920-pixel-high screen gives 2560, below the bottom edge.
        BaseFragment.bottomAnimatorSet(iv15, screenHeight * 4 / 3,
                ScreenConvertUtil.convertH(310));
        BaseFragment.topAnimatorSet(iv16, ScreenConvertUtil.convertH(87),
                ScreenConvertUtil.convertH(466));
        // Uses a four-argument overload with two converted widths and two converted heights,
        // unlike the other calls.
        BaseFragment.bottomAnimatorSet(iv17, ScreenConvertUtil.convertW(800),
                ScreenConvertUtil.convertW(367), ScreenConvertUtil.convertH(1600),
                ScreenConvertUtil.convertH(674));

    }

    /**
     * 第二个图片播放
     */
    public void play2() {
        // Page two has six views, so there is no seventh call as on page one.
        BaseFragment.leftAnimatorSet(iv21, -screenWidth / 3,
                ScreenConvertUtil.convertW(-5), ScreenConvertUtil.convertH(62));
        BaseFragment.leftAnimatorSet(iv22, -screenWidth / 3,
                ScreenConvertUtil.convertW(-52), ScreenConvertUtil.convertH(820));
        BaseFragment.rightAnimatorSet(iv23, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(400), ScreenConvertUtil.convertH(158));
        BaseFragment.rightAnimatorSet(iv24, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(572), ScreenConvertUtil.convertH(859));
        BaseFragment.bottomAnimatorSet(iv25, screenHeight * 4 / 3,
                ScreenConvertUtil.convertH(310));
        BaseFragment.topAnimatorSet(iv26, ScreenConvertUtil.convertH(26),
                ScreenConvertUtil.convertH(370));

    }

    /**
     * 第三个图片播放
     */
    public void play3() {
        // Same pattern as page two, with this page's target positions.
        BaseFragment.leftAnimatorSet(iv31, -screenWidth / 3,
                ScreenConvertUtil.convertW(28), ScreenConvertUtil.convertH(77));
        BaseFragment.leftAnimatorSet(iv32, -screenWidth / 3,
                ScreenConvertUtil.convertW(-7), ScreenConvertUtil.convertH(634));
        BaseFragment.rightAnimatorSet(iv33, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(391), ScreenConvertUtil.convertH(158));
        BaseFragment.rightAnimatorSet(iv34, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(474), ScreenConvertUtil.convertH(628));
        BaseFragment.bottomAnimatorSet(iv35, screenHeight * 4 / 3,
                ScreenConvertUtil.convertH(310));
        BaseFragment.topAnimatorSet(iv36, ScreenConvertUtil.convertH(85),
                ScreenConvertUtil.convertH(403));

    }

    /**
     * 第四个图片播放
     */
    public void play4() {
        // Same pattern as page two, with this page's target positions.
        BaseFragment.leftAnimatorSet(iv41, -screenWidth / 3,
                ScreenConvertUtil.convertW(-3), ScreenConvertUtil.convertH(54));
        BaseFragment.leftAnimatorSet(iv42, -screenWidth / 3,
                ScreenConvertUtil.convertW(-50), ScreenConvertUtil.convertH(820));
        BaseFragment.rightAnimatorSet(iv43, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(402), ScreenConvertUtil.convertH(158));
        BaseFragment.rightAnimatorSet(iv44, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(422), ScreenConvertUtil.convertH(699));
        BaseFragment.bottomAnimatorSet(iv45, screenHeight * 4 / 3,
                ScreenConvertUtil.convertH(310));
        BaseFragment.topAnimatorSet(iv46, ScreenConvertUtil.convertH(38),
                ScreenConvertUtil.convertH(429));

    }

    /**
     * 第五个图片播放
     */
    public void play5() {
        // Page five has seven views, so its layout mirrors page one, including the four-argument
        // bottom call.
        BaseFragment.leftAnimatorSet(iv51, -screenWidth / 3,
                ScreenConvertUtil.convertW(27), ScreenConvertUtil.convertH(72));
        BaseFragment.leftAnimatorSet(iv52, -screenWidth / 3,
                ScreenConvertUtil.convertW(-8), ScreenConvertUtil.convertH(634));
        BaseFragment.rightAnimatorSet(iv53, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(390), ScreenConvertUtil.convertH(158));
        BaseFragment.rightAnimatorSet(iv54, screenWidth * 4 / 3,
                ScreenConvertUtil.convertW(473), ScreenConvertUtil.convertH(548));
        BaseFragment.bottomAnimatorSet(iv55, screenHeight * 4 / 3,
                ScreenConvertUtil.convertH(310));
        BaseFragment.topAnimatorSet(iv56, ScreenConvertUtil.convertH(92),
                ScreenConvertUtil.convertH(376));
        // Same converted numbers as the iv17 call on page one.
        BaseFragment.bottomAnimatorSet(iv57, ScreenConvertUtil.convertW(800),
                ScreenConvertUtil.convertW(367), ScreenConvertUtil.convertH(1600),
                ScreenConvertUtil.convertH(674));

    }

    /**
     * 初始化view
     */
    private void initView() {

        // onCreate looks up the same pager again after this method returns.
        viewPager = (ViewPager) this.findViewById(R.id.banner); // 图片容器
        // A new list on each call; ViewAdapter and dotGuide both read it.
        views = new ArrayList<View>(); // view集合

        inflater = LayoutInflater.from(this);

        // A null parent means each layout root's layout_ attributes are ignored; the pager
        // supplies its own layout parameters when the view is added.
        view1 = inflater.inflate(R.layout.fragment_guide1, null);
        view2 = inflater.inflate(R.layout.fragment_guide2, null);
        view3 = inflater.inflate(R.layout.fragment_guide3, null);
        view4 = inflater.inflate(R.layout.fragment_guide4, null);
        view5 = inflater.inflate(R.layout.fragment_guide5, null);

        // A missing id yields null here, and the matching playN call would then receive null.
        iv11 = (ImageView) view1.findViewById(R.id.iv11);
        iv12 = (ImageView) view1.findViewById(R.id.iv12);
        iv13 = (ImageView) view1.findViewById(R.id.iv13);
        iv14 = (ImageView) view1.findViewById(R.id.iv14);
        iv15 = (ImageView) view1.findViewById(R.id.iv15);
        iv16 = (ImageView) view1.findViewById(R.id.iv16);
        iv17 = (ImageView) view1.findViewById(R.id.iv17);

        iv21 = (ImageView) view2.findViewById(R.id.iv21);
        iv22 = (ImageView) view2.findViewById(R.id.iv22);
        iv23 = (ImageView) view2.findViewById(R.id.iv23);
        iv24 = (ImageView) view2.findViewById(R.id.iv24);
        iv25 = (ImageView) view2.findViewById(R.id.iv25);
        iv26 = (ImageView) view2.findViewById(R.id.iv26);

        iv31 = (ImageView) view3.findViewById(R.id.iv31);
        iv32 = (ImageView) view3.findViewById(R.id.iv32);
        iv33 = (ImageView) view3.findViewById(R.id.iv33);
        iv34 = (ImageView) view3.findViewById(R.id.iv34);
        iv35 = (ImageView) view3.findViewById(R.id.iv35);
        iv36 = (ImageView) view3.findViewById(R.id.iv36);

        iv41 = (ImageView) view4.findViewById(R.id.iv41);
        iv42 = (ImageView) view4.findViewById(R.id.iv42);
        iv43 = (ImageView) view4.findViewById(R.id.iv43);
        iv44 = (ImageView) view4.findViewById(R.id.iv44);
        iv45 = (ImageView) view4.findViewById(R.id.iv45);
        iv46 = (ImageView) view4.findViewById(R.id.iv46);

        iv51 = (ImageView) view5.findViewById(R.id.iv51);
        iv52 = (ImageView) view5.findViewById(R.id.iv52);
        iv53 = (ImageView) view5.findViewById(R.id.iv53);
        iv54 = (ImageView) view5.findViewById(R.id.iv54);
        iv55 = (ImageView) view5.findViewById(R.id.iv55);
        iv56 = (ImageView) view5.findViewById(R.id.iv56);
        iv57 = (ImageView) view5.findViewById(R.id.iv57);

        // This order decides which playN runs for which position.
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);

    }

    /**
     * 内部类 适配器
     */
    public class ViewAdapter extends PagerAdapter {

        /**
         * Same list instance as the activity's field, not a copy.
         */
        private List<View> views;

        public ViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view stays in the list, so a later instantiateItem re-adds the same instance
            // instead of inflating again.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // addView throws IllegalStateException if the view still has a parent, so this relies
            // on destroyItem having removed it earlier.
            container.addView(views.get(position));

            return views.get(position);
        }
    }

}
