package com.drarovex.koreatech.tools.fakecall.devicestyle;

import com.drarovex.koreatech.tools.fakecall.R;

/**
 * The M20 call screen: the default screen in its own layout.
 */
public class M20StyleActivity extends DefaultStyleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_m20_style;
    }
}
