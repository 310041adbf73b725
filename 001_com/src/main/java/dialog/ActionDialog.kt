package dialog

import android.content.Context

/** Confirms unfollowing a drama: cancel keeps it ("再想想"), sure unfollows ("取消追剧"). */
class ActionDialog(context: Context) : ConfirmDialog(
    context,
    null,
    "确定取消追剧吗？",
    "再想想",
    "取消追剧"
)
