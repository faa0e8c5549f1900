package com.drarovex.koreatech.tools.fakecall.devicestyle;

import com.drarovex.koreatech.tools.fakecall.R;

/**
 * The Xiaomi 10 call screen: the default screen in its own layout.
 */
public class XiaoMi10StyleActivity extends DefaultStyleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_xiaomi10_style;
    }
}
