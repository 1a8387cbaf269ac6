/*
 * Describes a fetched Wikipedia article: ids, title, text and extract, page URL, parsed HTML, plus
 * helpers that split the extract into sections and section titles.
 */
package com.midario.smartdroid.wikipedia.client.api;

import java.util.List;

import org.jsoup.nodes.Document;

public interface WikipediaPage {

    String getPageId();
    String getTitle();
    String getText();
    boolean isMissing();
    boolean isEmpty();
    String getExtract();
    String getFullURL();
    Document getPageContentAsJsoup();
    String getFilteredPageContentAsHtml();
    List<String> getTableOfContents();
    List<String> extractSectionTitles(List<String> toc);
}
