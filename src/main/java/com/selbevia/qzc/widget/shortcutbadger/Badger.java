package com.selbevia.qzc.widget.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Each implementation handles the launchers it lists in getSupportLaunchers.
 */
public interface Badger {

    /**
     * 支持的launcher列表
     * @return
     */
    List<String> getSupportLaunchers();

    /**
     * 执行设置消息提醒
     * @param context
     * @param componentName
     * @param badgeCount
     * @throws ShortcutBadgeException
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;
}
