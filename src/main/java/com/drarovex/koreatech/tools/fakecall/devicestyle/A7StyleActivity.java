package com.drarovex.koreatech.tools.fakecall.devicestyle;

import com.drarovex.koreatech.tools.fakecall.R;

/**
 * The A7 call screen: the default screen in its own layout.
 */
public class A7StyleActivity extends DefaultStyleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_a7_style;
    }
}
