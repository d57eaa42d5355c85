package com.gartetor.ui;

/**
 * Stand-in for the framework's plain web page screen (no client tools): the same page screen as
 * WebAppViewerActivity.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
