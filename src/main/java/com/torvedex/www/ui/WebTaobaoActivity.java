package com.torvedex.www.ui;

/**
 * The Taobao search link page: a WebActivity with no body of its own.
 */
public class WebTaobaoActivity extends WebActivity {}
