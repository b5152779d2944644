/*
 * A callback that receives a platform and its share parameters before sharing, so that
 * implementers can adjust those parameters.
 */
package com.quaravel.app.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

   public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
