package com.zalbezo.gp.listener;

/** Listener of the Alipay channel. */
public interface OnAliPayListener {

}
