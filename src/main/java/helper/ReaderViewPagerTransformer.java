/*
 * Turns each page about its vertical axis by 30 degrees per page of offset from the centre. The
 * centred page stays flat, and pages at offsets 1 and -1 turn -30 and 30 degrees. Any type other
 * than FLOW changes nothing.
 */
package helper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change animation of the weather details pager.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType { FLOW }

    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType _transformType) {
        transformType = _transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        if (transformType == TransformType.FLOW) page.setRotationY(position * -30f);
    }
}
