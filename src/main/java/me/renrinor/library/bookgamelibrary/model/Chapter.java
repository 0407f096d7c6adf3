package me.renrinor.library.bookgamelibrary.model;

/**
 * Display data for one comment. Fields are set only in the constructor and read through getters,
 * since there are no setters.
 */
public class Chapter {
    private String text;
    private int points;
    private String name;
    private String createdAt;

        public Chapter(int comment_id, String comment_text, int comment_points, int comment_user_id, String comment_name, int comentario_id, String comment_created_at) {

            if("null".equals(comment_text)){
                this.text = "";
            }else {
                this.text= comment_text;
            }

            // Both branches store the argument, so a comment with 0 points reads back as 0.
            if(comment_points == 0){
                this.points = 0;
            }else {
                this.points = comment_points;
            }

            if("null".equals(comment_name)){
                this.name = "";
            }else {
                this.name = comment_name;
            }

            if("null".equals(comment_created_at)){
                this.createdAt = "";
            }else {
                this.createdAt = comment_created_at;
            }

        }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public String getText() {
        return text;
    }
}
