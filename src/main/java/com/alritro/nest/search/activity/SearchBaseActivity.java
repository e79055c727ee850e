package com.alritro.nest.search.activity;

import com.alritro.nest.BasicActivity;

/**
 * 搜索页面的基类
 */
public class SearchBaseActivity extends BasicActivity {
}
