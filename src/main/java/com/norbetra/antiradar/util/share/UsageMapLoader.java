package com.norbetra.antiradar.util.share;

/**
 * Copies the stored "items" JSON into the shared usage map. A later entry with the same package
 * replaces an earlier one.
 */
class UsageMapLoader implements Runnable {
    UsageMapLoader() {
    }

    @Override
    public void run() {
        ShareDest[] items = ShareHelper.parseShareDests(ShareHelper.INSTANCE.preferences.getString("items", null));
        if (items != null) {
            for (ShareDest item : items) {
                ShareHelper.INSTANCE.usageMap.put(item.packageName, item);
            }
        }
    }
}
