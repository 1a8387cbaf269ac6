/*
 * Composes the query string sent to the Wikipedia service. A Builder collects parameters through
 * chained setters, each of which stores one field and returns the same builder, and build() joins
 * the stored values into a string that starts with "?". Only the action is required, and it is
 * given to the constructor; every other parameter is written only when its field is non-null or
 * its flag is true. Titles and search text are URL-encoded as UTF-8 when set, while multi-valued
 * parameters are joined with VALUE_SEPARATOR and are not encoded.
 */
package com.midario.smartdroid.wikipedia.client.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class represents a builder to compose the query string for Wikipedia
 * Client service.
 */
public class WikipediaQuery {

    /**
     * Separator used to join multiple values for one parameter in the query.
     */
    protected static final String VALUE_SEPARATOR = "|";

    /**
     * Character used to separate consecutive parameters in the query.
     */
    private static final String PARAMETERS_SEPARATOR = "&";

    /**
     * Character used to separate the parameter from its value in the query.
     */
    private static final String PARAMETER_VALUE_SEPARATOR = "=";

    /**
     * Each field stays null until its setter runs, which is how build() decides what to leave out.
     * Calling a setter again overwrites the earlier value.
     */
    public static class Builder {

        /** Action to request to server. */
        private final String action;

        /** Page IDs to obtain. */
        private String pageids;

        /** Titles to obtain, URL-encoded. */
        private String titles;

        /** Format requested in response. */
        private String format;

        /** Type of result */
        private String prop;
        private String inprop;

        private String generator;
        private String iiprop;
        private String gimlimit;
        private String limit;
        private String exsectionformat;
        /**
         * These flags can only be switched on, by their no-argument setters; nothing in the
         * builder clears them again.
         */
        private boolean explaintext;
        private boolean redirects;
        private boolean exintro;

        private String list;
        private String search;

        /**
         * The action is not checked. A null action is appended by StringBuilder as the text
         * "null".
         */
        public Builder(String action){
            this.action = action;
        }

        public Builder pageids(String pageids) {
            this.pageids = pageids;
            return this;
        }

        public Builder titles(String titles) {
            try {
                // URLEncoder turns spaces into '+' and reserved characters into %XX escapes, so
                // "New York" is stored as "New+York".
                this.titles = URLEncoder.encode(titles, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, an empty value is stored instead of null, so build() still
                // writes "titles=".
                this.titles = "";
            }
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }


        /**
         * Joins the items by adding a separator after each one and then trimming the last:
         * prop("info", "extracts") gives "info|extracts". With no arguments the field becomes ""
         * rather than null, so build() still writes "prop=".
         */
        public Builder prop(String... prop) {
            this.prop = "";
            for (String item: prop){
                this.prop = this.prop + item +  VALUE_SEPARATOR;
            }
            if (!this.prop.isEmpty())
                this.prop = this.prop.substring(0, this.prop.length()-1);
            return this;
        }

        /**
         * Joins its items the same way as prop(), including writing an empty "inprop=" when called
         * with no arguments.
         */
        public Builder inprop(String... inprop) {
            this.inprop = "";
            for (String item: inprop){
                this.inprop = this.inprop + item +  VALUE_SEPARATOR;
            }
            if (!this.inprop.isEmpty())
                this.inprop = this.inprop.substring(0, this.inprop.length()-1);
            return this;
        }

        public Builder generator(String generator) {
            this.generator = generator;
            return this;
        }

        /**
         * Joins its items the same way as prop(), including writing an empty "iiprop=" when called
         * with no arguments.
         */
        public Builder iiprop(String... iiprop) {
            this.iiprop = "";
            for (String item: iiprop){
                this.iiprop = this.iiprop + item +  VALUE_SEPARATOR;
            }
            if (!this.iiprop.isEmpty())
                this.iiprop = this.iiprop.substring(0, this.iiprop.length()-1);
            return this;
        }

        public Builder gimlimit(String gimlimit) {
            this.gimlimit = gimlimit;
            return this;
        }

        /**
         * Any int, including zero or a negative number, is passed through as its decimal text.
         */
        public Builder limit(int limit) {
            this.limit = String.valueOf(limit);
            return this;
        }

        public Builder exsectionformat(String exsectionformat) {
            this.exsectionformat = exsectionformat;
            return this;
        }

        public Builder explaintext() {
            this.explaintext = true;
            return this;
        }


        public Builder redirects() {
            this.redirects = true;
            return this;
        }

        public Builder exintro() {
            this.exintro = true;
            return this;
        }

        public Builder list(String list) {
            this.list = list;
            return this;
        }

        public Builder search(String search) {
            try {
                this.search = URLEncoder.encode(search, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // As with titles(), an encoding failure stores "" so that "search=" is still
                // written.
                this.search = "";
            }
            return this;
        }


        /**
         * Builds the query with the information set previously.
         * @return The properly formed query.
         */
        public String build(){
            StringBuilder sb = new StringBuilder();
            // The action always comes first, and the other parameters follow in the fixed order
            // below, whatever order their setters were called in.
            sb.append("?").append("action=").append(action);
            if (titles != null)
                sb.append(PARAMETERS_SEPARATOR).append("titles=").append(titles);
            if (search != null)
                sb.append(PARAMETERS_SEPARATOR).append("search=").append(search);
            if (format != null)
                sb.append(PARAMETERS_SEPARATOR).append("format=").append(format);
            if (limit != null)
                sb.append(PARAMETERS_SEPARATOR).append("limit=").append(limit);
            if (pageids != null)
                sb.append(PARAMETERS_SEPARATOR).append("pageids=").append(pageids);
            if (prop != null)
                sb.append(PARAMETERS_SEPARATOR).append("prop=").append(prop);
            if (inprop != null)
                sb.append(PARAMETERS_SEPARATOR).append("inprop=").append(inprop);
            // exintro and explaintext are written as bare keys with no "=", while redirects below
            // is written as "redirects=true".
            if (exintro)
                sb.append(PARAMETERS_SEPARATOR).append("exintro");
            if (exsectionformat != null)
                sb.append(PARAMETERS_SEPARATOR).append("exsectionformat=").append(exsectionformat);
            if (explaintext)
                sb.append(PARAMETERS_SEPARATOR).append("explaintext");
            if (list != null)
                sb.append(PARAMETERS_SEPARATOR).append("list=").append(list);
            if (gimlimit != null)
                sb.append(PARAMETERS_SEPARATOR).append("gimlimit=").append(gimlimit);
            if (iiprop != null)
                sb.append(PARAMETERS_SEPARATOR).append("iiprop=").append(iiprop);
            if (generator != null)
                sb.append(PARAMETERS_SEPARATOR).append("generator=").append(generator);
            if (redirects)
                sb.append(PARAMETERS_SEPARATOR).append("redirects=").append(redirects);
            
            // new Builder("query").titles("Rome").format("json").prop("extracts").exintro() yields
            // "?action=query&titles=Rome&format=json&prop=extracts&exintro".
            return sb.toString();
        }
    }
}
