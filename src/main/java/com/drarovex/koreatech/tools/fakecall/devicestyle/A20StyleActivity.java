package com.drarovex.koreatech.tools.fakecall.devicestyle;

import com.drarovex.koreatech.tools.fakecall.R;

/**
 * The A20 call screen: the default screen in its own layout.
 */
public class A20StyleActivity extends DefaultStyleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_a20_style;
    }
}
