package com.syreno.hideme.appsheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.Realm.App;
import com.syreno.hideme.Realm.RealmHelper;
import com.syreno.hideme.utils.AppUtils;
import com.syreno.hideme.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/** The app sheet's cells: the stored apps, then the "add" action. */
public class VPNSheetActionsBuilder {

    private Context context;

    public VPNSheetActionsBuilder setupCopy(Context context) {
        this.context = context;
        return this;
    }

    public List<AppSheetAction> getShareActions() {
        List<AppSheetAction> actions = new ArrayList<>();
        Resources res = context.getResources();
        for (App app : RealmHelper.getApps()) {
            Drawable icon;
            if (app.isInstalled) {
                icon = AppUtils.getIconFromPackageName(context, app.packageName);
            } else {
                String iconRes = app.iconResource;
                if (iconRes == null) {
                    iconRes = ShareUtils.getIconByPackageName(res, app.packageName);
                }
                icon = ContextCompat.getDrawable(context, res.getIdentifier(iconRes, "drawable", context.getPackageName()));
            }
            actions.add(new AppSheetAction(app.name, icon, app.packageName, app.isInstalled));
        }
        actions.add(new AppSheetAction(context.getString(R.string.add_action),
                ContextCompat.getDrawable(context, R.drawable.ic_add), null, false));
        return actions;
    }
}
