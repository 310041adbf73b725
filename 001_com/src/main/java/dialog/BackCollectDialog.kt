package dialog

import android.content.Context

/** Shown when leaving a drama that is not followed: the cancel button follows it ("追剧"), sure leaves ("下次再说"). */
class BackCollectDialog(context: Context) : ConfirmDialog(
    context,
    "喜欢这部剧吗？",
    "追剧后可在「书架-短剧」继续观看",
    "追剧",
    "下次再说"
)
