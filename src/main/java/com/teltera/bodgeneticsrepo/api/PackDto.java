/*
 * Plain Gson-mapped holders for the repository server's JSON. A list response carries pack
 * summaries, a detail adds file metadata, the download URL and screenshots, and an upload returns
 * an id and message. Snake_case JSON keys map to camelCase fields through @SerializedName, and
 * Category maps its two constants to lowercase wire strings.
 */
package com.teltera.bodgeneticsrepo.api;

import com.google.gson.annotations.SerializedName;

/** DTOs for the repository server's JSON. */
public final class PackDto {
    public static final class Summary {
        public int id;
        public String name;
        public String creator;
        public Category category;
        public int downloads;
        @SerializedName("created_at") public String createdAt;
        @SerializedName("thumbnail_url") public String thumbnailUrl;
    }

    public static final class Detail {
        public int id;
        public String name;
        public String creator;
        public String description;
        public Category category;
        public String filename;
        public long filesize;
        public String sha256;
        public int downloads;
        @SerializedName("created_at") public String createdAt;
        @SerializedName("target_species") public String targetSpecies;
        @SerializedName("mod_version") public String modVersion;
        @SerializedName("download_url") public String downloadUrl;
        public java.util.List<Screenshot> screenshots;
    }

    public static final class Screenshot {
        public int id;
        @SerializedName("order_index") public int orderIndex;
        public String url;
    }

    public static final class ListResponse {
        public int total;
        public java.util.List<Summary> packs;
    }

    public static final class UploadResponse {
        public int id;
        public String message;
    }

    public enum Category {
        @SerializedName("markings") MARKINGS,
        @SerializedName("palettes") PALETTES;

        public String serverValue() { return this == MARKINGS ? "markings" : "palettes"; }

        /**
         * Case-insensitive, and falls back to PALETTES for null or anything unrecognised:
         * "Markings" gives MARKINGS, while "palettes", "" and "skins" all give PALETTES.
         */
        public static Category parse(String s) {
            if (s == null) return PALETTES;
            return switch (s.toLowerCase()) {
                case "markings" -> MARKINGS;
                default -> PALETTES;
            };
        }
    }

    private PackDto() {}
}
