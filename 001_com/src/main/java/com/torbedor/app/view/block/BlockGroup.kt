package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

/**
 * A block holding child blocks: their views go into its [rootGroup] in the order added, and the
 * lifecycle calls reach them after the group. A block added once the group stands is made at once.
 */
open class BlockGroup : Block() {
    private val children = ArrayList<Block>()
    private var inflater: LayoutInflater? = null

    fun getBlocks(): List<Block> = children

    fun addBlock(block: Block?): BlockGroup {
        // Adding a block that is already in the group does nothing.
        if (block == null || children.contains(block)) {
            return this
        }
        children.add(block)
        val inflater = inflater
        // Before the group is created, the block only waits in the list, and onCreateChildren
        // makes it later.
        if (isCreated() && inflater != null) {
            createChild(block, inflater)
        }
        return this
    }

    fun add(block: Block?): BlockGroup = addBlock(block)

    fun removeBlock(block: Block?) {
        if (block == null || !children.remove(block)) {
            return
        }
        // The removed block is destroyed, and its view is taken out only when it sits directly in
        // rootGroup.
        block.onDestroy()
        val v = block.view
        if (v != null && v.parent === rootGroup) {
            rootGroup?.removeView(v)
        }
    }

    internal override fun onCreateChildren(inflater: LayoutInflater) {
        this.inflater = inflater
        // The loop runs over a copy, so blocks added or removed during a callback do not break it.
        for (block in ArrayList(children)) {
            createChild(block, inflater)
        }
    }

    private fun createChild(block: Block, inflater: LayoutInflater) {
        block.create(this, context, mWhiteBoard, inflater, mBlockManager)
        val v = block.view
        // A view that already has a parent, or the group's own view, is not added again.
        if (v != null && v.parent == null && v !== view) {
            rootGroup?.addView(v)
        }
    }

    override fun onCreate(): Boolean {
        var result = super.onCreate()
        for (block in ArrayList(children)) {
            // Every child's onCreate runs even after one returns false, and the result is false if
            // any returned false.
            result = block.onCreate() && result
        }
        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        for (block in ArrayList(children)) {
            block.onActivityCreated(savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        for (block in ArrayList(children)) {
            block.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
        for (block in ArrayList(children)) {
            block.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        for (block in ArrayList(children)) {
            block.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        for (block in ArrayList(children)) {
            block.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (block in ArrayList(children)) {
            block.onDestroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (block in ArrayList(children)) {
            block.onActivityResult(requestCode, resultCode, data)
        }
    }
}
