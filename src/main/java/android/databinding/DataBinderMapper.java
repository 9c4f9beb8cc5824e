/*
 * Maps the two data-binding layouts of the app to their binding classes and maps layout tags back
 * to layout ids. An id or tag it does not know gives null or 0, and the array and BR-name lookups
 * always give null.
 */
package android.databinding;

import android.view.View;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.databinding.ActivityUserInfoBinding;
import com.dralabex.DralaBexTongXing.databinding.ActivityUserInfoEditBinding;

/**
 * Maps the app's two binding layouts to their binding classes for DataBindingUtil, as a
 * data-binding build would generate it.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    /**
     * Binds a layout that has a single root view by comparing layout ids. Any other layout id
     * falls through to null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_user_info) {
            return ActivityUserInfoBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_user_info_edit) {
            return ActivityUserInfoEditBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Layouts with several root views are never bound here, so this always returns null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Turns a root view's tag into its layout id. The tag must match exactly, including the "_0"
     * suffix, and an unknown or null tag gives 0.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_user_info_0".equals(tag)) {
            return R.layout.activity_user_info;
        } else if ("layout/activity_user_info_edit_0".equals(tag)) {
            return R.layout.activity_user_info_edit;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
