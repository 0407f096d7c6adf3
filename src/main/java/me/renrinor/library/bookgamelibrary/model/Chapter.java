package me.renrinor.library.bookgamelibrary.model;

/**
 * Display data for one chapter. Fields are set only in the constructor and read through getters,
 * since there are no setters.
 */
public class Chapter {
    private String code;
    private int order;
    private String label;
    private String title;

        public Chapter(int chapter_id, String chapter_code, int chapter_order, int book_id, String chapter_label, int chapter_count, String chapter_title) {

            if("null".equals(chapter_code)){
                this.code = "";
            }else {
                this.code= chapter_code;
            }

            // Both branches store the argument, so a chapter with order 0 reads back as 0.
            if(chapter_order == 0){
                this.order = 0;
            }else {
                this.order = chapter_order;
            }

            if("null".equals(chapter_label)){
                this.label = "";
            }else {
                this.label = chapter_label;
            }

            if("null".equals(chapter_title)){
                this.title = "";
            }else {
                this.title = chapter_title;
            }

        }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public String getCode() {
        return code;
    }
}
