package com.torvedex.www.ui;

/**
 * The rebate help page: a WebActivity with no body of its own.
 */
public class WebFanliActivity extends WebActivity {}
