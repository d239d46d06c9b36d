/*
 * Connects the fields and click handlers of a MainActivity to the views in its layout. bind looks
 * up each view by resource id through the Finder, casts it to the type of the target's field and
 * stores it there. For five of those views it also attaches a click listener that calls a method
 * on the target. bind needs the target's content view to exist already, because every lookup is
 * required and nothing may be missing. unbind clears every field that bind set, so the target no
 * longer holds the views after it is torn down.
 */
package com.syreno.hideme;

import android.view.View;

import butterknife.ButterKnife;

import com.mdu.fastvpn.unlimited.R;

/**
 * T is bound to MainActivity, so the binder can write straight into that class's package-visible
 * fields and call its package-visible click methods without reflection.
 */
public class MainActivity$$ViewBinder<T extends com.syreno.hideme.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. The text passed with each id names the
   * field, and the method where there is one, so a failed lookup or cast reports which binding
   * broke. findRequiredView throws instead of returning null when the id is absent from source.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.app_sheet, "field 'appSheetRecyclerView'");
    target.appSheetRecyclerView = finder.castView(view, R.id.app_sheet, "field 'appSheetRecyclerView'");
    view = finder.findRequiredView(source, R.id.traffic_rest, "field 'trafficRestTextView'");
    target.trafficRestTextView = finder.castView(view, R.id.traffic_rest, "field 'trafficRestTextView'");
    view = finder.findRequiredView(source, R.id.server_action_text, "field 'serverActionText'");
    target.serverActionText = finder.castView(view, R.id.server_action_text, "field 'serverActionText'");
    // This view feeds both a field and a click method, so the lookup message names both. The cast
    // and the listener then act on the same view instance.
    view = finder.findRequiredView(source, R.id.get_vip, "field 'getVipImageView' and method 'openGetVipPage'");
    target.getVipImageView = finder.castView(view, R.id.get_vip, "field 'getVipImageView'");
    // DebouncingOnClickListener collapses rapid repeat clicks, so a quick double tap calls
    // openGetVipPage only once instead of starting the page twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The click view parameter is ignored. The handler always acts on the bound target,
          // whatever view raised the click.
          target.openGetVipPage();
        }
      });
    // The flag image both shows the current server and opens the server chooser. Its click goes to
    // openChooseServer, which waits for a result.
    view = finder.findRequiredView(source, R.id.choose_server_country, "field 'chooseServerImageView' and method 'openChooseServer'");
    target.chooseServerImageView = finder.castView(view, R.id.choose_server_country, "field 'chooseServerImageView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openChooseServer();
        }
      });
    // A tap anywhere in the outer connect layout calls startConnection. That method chooses
    // between connect, disconnect and rescan from the activity's current state.
    view = finder.findRequiredView(source, R.id.connect_main_layout, "field 'connectMainLayout' and method 'startConnection'");
    target.connectMainLayout = finder.castView(view, R.id.connect_main_layout, "field 'connectMainLayout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.startConnection();
        }
      });
    view = finder.findRequiredView(source, R.id.connect_layout, "field 'connectLayout'");
    target.connectLayout = finder.castView(view, R.id.connect_layout, "field 'connectLayout'");
    view = finder.findRequiredView(source, R.id.anim_layout, "field 'animLayout'");
    target.animLayout = finder.castView(view, R.id.anim_layout, "field 'animLayout'");
    view = finder.findRequiredView(source, R.id.connect_background, "field 'connectBackgroundLayout'");
    target.connectBackgroundLayout = finder.castView(view, R.id.connect_background, "field 'connectBackgroundLayout'");
    view = finder.findRequiredView(source, R.id.connect_action, "field 'connectAction'");
    target.connectAction = finder.castView(view, R.id.connect_action, "field 'connectAction'");
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    target.networkConnectionLayout = finder.castView(view, R.id.network_connection_layout, "field 'networkConnectionLayout'");
    // The Wi-Fi and mobile-data buttons live in the network connection panel, which the activity
    // shows when it finds no network. Each one opens a system settings screen.
    view = finder.findRequiredView(source, R.id.open_wifi, "field 'openWiFiButton' and method 'openWiFiSettings'");
    target.openWiFiButton = finder.castView(view, R.id.open_wifi, "field 'openWiFiButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openWiFiSettings();
        }
      });
    view = finder.findRequiredView(source, R.id.open_mobile, "field 'openMobileButton' and method 'openMobileDataSettings'");
    target.openMobileButton = finder.castView(view, R.id.open_mobile, "field 'openMobileButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openMobileDataSettings();
        }
      });
  }
  /**
   * unbind only nulls the fields. The click listeners stay on the views themselves, so it should
   * run only when the views are no longer in use.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.drawer = null;
    target.navigationView = null;
    target.appSheetRecyclerView = null;
    target.trafficRestTextView = null;
    target.serverActionText = null;
    target.getVipImageView = null;
    target.chooseServerImageView = null;
    target.connectMainLayout = null;
    target.connectLayout = null;
    target.animLayout = null;
    target.connectBackgroundLayout = null;
    target.connectAction = null;
    target.mainLayout = null;
    target.networkConnectionLayout = null;
    target.openWiFiButton = null;
    target.openMobileButton = null;
  }
}
