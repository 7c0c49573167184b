// Stand-in for the Facebook SDK's ShareLinkContent: the app only asks whether it can be shown.
package com.facebook.share.model;

public final class ShareLinkContent {
}
