package com.torbedor.iReader.read.ui.bean;

/**
 * The book recommendation shown with a chapter of the reading page.
 */
public class ChapterRecommendBean {
}
