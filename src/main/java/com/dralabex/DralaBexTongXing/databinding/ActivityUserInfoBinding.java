/*
 * Binds the views of the activity_user_info layout to typed fields so callers can reach them
 * directly. A static id table gives each view that has an id a slot in the array that mapBindings
 * fills from the view tree, and the constructor casts each slot to its field. The layout declares
 * no variables, so setVariable stores nothing and executeBindings only clears the dirty flags.
 * Callers get an instance through inflate or bind, and bind rejects any view whose tag does not
 * mark it as this layout.
 */
package com.dralabex.DralaBexTongXing.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;

public class ActivityUserInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots start at 1 because slot 0 is the root ConstraintLayout, and each number must match
        // the index the constructor reads for that field.
        sViewsWithIds.put(R.id.nav_top_bar, 1);
        sViewsWithIds.put(R.id.nav_back_img, 2);
        sViewsWithIds.put(R.id.nav_center_title, 3);
        sViewsWithIds.put(R.id.nav_right_img, 4);
        sViewsWithIds.put(R.id.user_info_head_img, 5);
        sViewsWithIds.put(R.id.user_info_nick, 6);
        sViewsWithIds.put(R.id.user_sex_img, 7);
        sViewsWithIds.put(R.id.user_info_age, 8);
        sViewsWithIds.put(R.id.user_info_auth, 9);
        sViewsWithIds.put(R.id.user_about_me_tip, 10);
        sViewsWithIds.put(R.id.user_about_me_content, 11);
        sViewsWithIds.put(R.id.user_info_tool_bar, 12);
        sViewsWithIds.put(R.id.user_info_add_btn, 13);
        sViewsWithIds.put(R.id.user_info_send_btn, 14);
    }

    @NonNull
    public final TextView navCenterTitle;
    @NonNull
    public final ImageView navBackImg;
    @NonNull
    public final ImageView navRightImg;
    @NonNull
    public final RelativeLayout navTopBar;
    @NonNull
    public final TextView userAboutMeContent;
    @NonNull
    public final TextView userAboutMeTip;
    @NonNull
    public final Button userInfoAddBtn;
    @NonNull
    public final TextView userInfoAge;
    @NonNull
    public final TextView userInfoAuth;
    @NonNull
    public final ImageView userInfoHeadImg;
    @NonNull
    public final TextView userInfoNick;
    @NonNull
    public final Button userInfoSendBtn;
    @NonNull
    public final LinearLayout userInfoToolBar;
    @NonNull
    public final ImageView userSexImg;
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts non-zero so the binding counts as pending; invalidateAll in the constructor then sets
     * it to 1.
     */
    private long mDirtyFlags = -1;

    public ActivityUserInfoBinding(@NonNull DataBindingComponent bindingComponent,
            @NonNull View root) {
        super(bindingComponent, root, 0);
        // 15 slots: the root plus the 14 ids registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the root's layout tag once mapping is done; setRootTag below attaches this
        // binding to the root instead.
        this.mboundView0.setTag(null);
        this.navBackImg = (android.widget.ImageView) bindings[2];
        this.navCenterTitle = (android.widget.TextView) bindings[3];
        this.navRightImg = (android.widget.ImageView) bindings[4];
        this.navTopBar = (android.widget.RelativeLayout) bindings[1];
        this.userAboutMeContent = (android.widget.TextView) bindings[11];
        this.userAboutMeTip = (android.widget.TextView) bindings[10];
        this.userInfoAddBtn = (android.widget.Button) bindings[13];
        this.userInfoAge = (android.widget.TextView) bindings[8];
        this.userInfoAuth = (android.widget.TextView) bindings[9];
        this.userInfoHeadImg = (android.widget.ImageView) bindings[5];
        this.userInfoNick = (android.widget.TextView) bindings[6];
        this.userInfoSendBtn = (android.widget.Button) bindings[14];
        this.userInfoToolBar = (android.widget.LinearLayout) bindings[12];
        this.userSexImg = (android.widget.ImageView) bindings[7];
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, which here only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single flag, written under the same monitor that executeBindings uses to
            // read and clear it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so any id is reported as set and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock; with no bound expressions nothing else runs,
        // and hasPendingBindings then reports false.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so every change notification is ignored.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into root, attaches it if asked, and returns the
        // binding made for it.
        return (ActivityUserInfoBinding) DataBindingUtil.<ActivityUserInfoBinding>inflate(inflater, com.dralabex.DralaBexTongXing.R.layout.activity_user_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then passes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(com.dralabex.DralaBexTongXing.R.layout.activity_user_info, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityUserInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry the tag "layout/activity_user_info_0"; any other view, including one
        // from a different layout, causes a RuntimeException.
        if (!"layout/activity_user_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUserInfoBinding(bindingComponent, view);
    }
}
