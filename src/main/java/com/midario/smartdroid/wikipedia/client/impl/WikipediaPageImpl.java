/*
 * Holds one article's fields, set through setters, and derives its reading sections.
 * getTableOfContents splits the plain-text extract on "==" heading marks into a list alternating
 * body text and heading titles, and extractSectionTitles keeps the titles at the odd indexes.
 * getFilteredPageContentAsHtml strips page chrome from the stored jsoup Document in place and
 * serialises it. equals and hashCode cover the same seven fields.
 */
package com.midario.smartdroid.wikipedia.client.impl;

import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.nodes.Document;

public class WikipediaPageImpl implements WikipediaPage {
    private String extract;
    private String pageId;
    private String title;
    private String text;
    private String fullURL;
    /**
     * WikipediaClient reads this flag to decide whether to retry through OpenSearch.
     */
    private boolean isMissing;
    private Document pageContentAsJsoupDoc;

    @Override
    public String getPageId() {
        return pageId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMissing(boolean missing) {
        isMissing = missing;
    }

    public boolean isMissing() {
        return isMissing;
    }

    /**
     * Only null counts: an empty string in either field makes the page non-empty, and title and id
     * are ignored.
     */
    public boolean isEmpty() {
        return extract == null && text == null;
    }

    public String getExtract() {
        return extract;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    public String getFullURL() {
        return fullURL;
    }

    public Document getPageContentAsJsoup() {
        return pageContentAsJsoupDoc;
    }

    /**
     * Removes header-container and hatnote elements and the ca-edit and ca-watch elements from the
     * stored Document itself, so getPageContentAsJsoup afterwards returns the stripped tree and a
     * repeated call removes nothing new; without a Document the result is "".
     */
    @Override
    public String getFilteredPageContentAsHtml() {
        String output = "";
        if (pageContentAsJsoupDoc != null) {
            pageContentAsJsoupDoc.getElementsByClass("header-container").remove();
            pageContentAsJsoupDoc.getElementsByClass("hatnote").remove();
            // jsoup returns null for an absent id, so each removal is guarded.
            if (pageContentAsJsoupDoc.getElementById("ca-edit") != null) {
                pageContentAsJsoupDoc.getElementById("ca-edit").remove();
            }
            if (pageContentAsJsoupDoc.getElementById("ca-watch") != null) {
                pageContentAsJsoupDoc.getElementById("ca-watch").remove();
            }
            output = pageContentAsJsoupDoc.outerHtml();
        }
        return output;
    }

    public void setFullURL(String fullURL) {
        this.fullURL = fullURL;
    }

    public void setPageContentAsJsoupDoc(Document pageContentAsJsoupDoc) {
        this.pageContentAsJsoupDoc = pageContentAsJsoupDoc;
    }

    @Override
    public List<String> getTableOfContents() {
        List<String> tocList = new ArrayList<>();
        if (this.extract != null && !this.extract.isEmpty()) {
            String toc = extract.replace('\n', ' ');
            String[] sections = toc.split("(^|[^=])\\={2}([^=]|$)");
            tocList = Arrays.asList(sections);
        }
        return tocList;
    }

    @Override
    public List<String> extractSectionTitles(List<String> toc) {
        List<String> titleSections = new ArrayList<>();

        for (int i = 1; toc.size() > 0 && i < toc.size(); i = i + 2) {
            titleSections.add(toc.get(i));
        }

        return titleSections;
    }

    /**
     * Includes the full extract, text and Document, so the string can be very long.
     */
    @Override
    public String toString() {
        return "WikipediaPageImpl{" +
                "extract='" + extract + '\'' +
                ", pageId='" + pageId + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", fullURL='" + fullURL + '\'' +
                ", isMissing=" + isMissing +
                ", pageContentAsJsoupDoc=" + pageContentAsJsoupDoc +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WikipediaPageImpl that = (WikipediaPageImpl) o;

        if (isMissing != that.isMissing) return false;
        if (pageId != null ? !pageId.equals(that.pageId) : that.pageId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (extract != null ? !extract.equals(that.extract) : that.extract != null) return false;
        if (fullURL != null ? !fullURL.equals(that.fullURL) : that.fullURL != null) return false;



        return pageContentAsJsoupDoc != null ? pageContentAsJsoupDoc.equals(that.pageContentAsJsoupDoc) : that.pageContentAsJsoupDoc == null;

    }

    /**
     * Combines the seven fields compared by equals with the usual 31 multiplier, null fields
     * counting as 0, so equal pages hash alike.
     */
    @Override
    public int hashCode() {
        int result = pageId != null ? pageId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (extract != null ? extract.hashCode() : 0);
        result = 31 * result + (fullURL != null ? fullURL.hashCode() : 0);
        result = 31 * result + (isMissing ? 1 : 0);
        result = 31 * result + (pageContentAsJsoupDoc != null ? pageContentAsJsoupDoc.hashCode() : 0);
        return result;
    }
}
