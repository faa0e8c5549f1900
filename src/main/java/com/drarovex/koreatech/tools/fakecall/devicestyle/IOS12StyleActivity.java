package com.drarovex.koreatech.tools.fakecall.devicestyle;

import com.drarovex.koreatech.tools.fakecall.R;

/**
 * The iOS 12 call screen: the default screen in its own layout.
 */
public class IOS12StyleActivity extends DefaultStyleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ios12_style;
    }
}
