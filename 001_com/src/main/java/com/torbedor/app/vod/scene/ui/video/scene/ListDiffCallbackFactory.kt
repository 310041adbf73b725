/*
 * Lets a scene choose how DiffUtil callbacks are built for item lists. A global factory,
 * replaceable through updateFactory, defaults to DefaultFactory, which returns DefDiffCallback.
 * DefDiffCallback compares items by equals for both identity and content. An item therefore counts
 * as the same item only when it is equal, and then its contents always count as unchanged.
 */
package com.torbedor.app.vod.scene.ui.video.scene

import androidx.recyclerview.widget.DiffUtil

/**
 * 创建场景通用 Diff Callback
 * 可自定义实现
 */
interface ListDiffCallbackFactory {

    /**
     * 创建Diff
     */
    fun createDiffCallback(oldItems: List<Any>, newItems: List<Any>): DiffUtil.Callback

    /**
     * 默认创建Diff逻辑
     */
    object DefaultFactory : ListDiffCallbackFactory {
        override fun createDiffCallback(oldItems: List<Any>, newItems: List<Any>): DiffUtil.Callback {
            return DefDiffCallback(oldItems, newItems)
        }
    }

    companion object {
        /**
         * This is one shared value, so a replacement affects every later read of factory.
         */
        var factory: ListDiffCallbackFactory = DefaultFactory

        /**
         * 外部自定义实现Callback
         */
        fun updateFactory(factory: ListDiffCallbackFactory) {
            this.factory = factory
        }
    }

    open class DefDiffCallback(val oldItems: List<Any>, val newItems: List<Any>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areContentsEqual(oldItems[oldItemPosition], newItems[newItemPosition])
        }

        private fun areContentsEqual(oldItem: Any?, newItem: Any?): Boolean {
            return oldItem == newItem
        }
    }


}
