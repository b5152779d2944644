/*
 * Stand-in for the ShareSDK social-sharing SDK's Platform class and its ShareParams, which no
 * registry here serves. The app only names the types (onekeyshare.ShareContentCustomizeCallback).
 */
package cn.sharesdk.framework;

public class Platform {

	public static class ShareParams {
	}
}
