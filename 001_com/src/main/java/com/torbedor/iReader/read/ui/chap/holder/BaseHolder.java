/*
 * Base RecyclerView holder that keeps the context, item view, listener and last bound position.
 * Its constructor calls the createHolder hook so subclasses look up their child views once, and
 * bind only records the position.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.HolderListener;

/**
 * 类描述 item holder 基类
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {
 protected View itemView;
 protected Context context;
 protected HolderListener listener;
 protected int position;

 public BaseHolder(Context context, View itemView) {
  super(itemView);
  this.context = context;
  this.itemView = itemView;
  // Called from the constructor, so a subclass override runs before that subclass's own field
  // initializers and constructor body.
  createHolder(itemView);
 }

 public void bind(T item, int postion) {
  this.position = postion;
 }

 /**
  * 加载view
  */
 protected void createHolder(View view) {

 }

 /**
  * 每种theme各自处理
  */
 protected void applyTheme() {

 }

 /**
  * 状态回收
  */
 public void recycle() {

 }

 public void setListener(HolderListener listener) {
  this.listener = listener;
 }

}
