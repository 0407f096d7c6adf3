/*
 * Holds one catalogue book built from string and int values. Title, summary, cover URL and reader
 * notice arguments that arrive as the literal text "null" are stored as empty strings. Getters
 * return the stored values unchanged, except getLocalizedTitle and getLocalizedSummary, which read
 * the default Locale on each call and pick the first or second language's text by languageId2.
 * compareTo orders books by rating from highest to lowest, and the book's comments arrive as a
 * list of Chapter objects.
 */
package me.renrinor.library.bookgamelibrary.model;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Catalogue entry with its title and summary in the book's first and second language. Its natural
 * ordering comes from the rating alone.
 */
public class Book implements Comparable<Book>{

    private int id;
    private String title;
    private String title2;
    private String summary;
    private String summary2;
    private String coverUrl;
    /**
     * Boxed, but never null once construction finishes, because the constructor calls equals on
     * the rating argument and so fails on null before storing it.
     */
    private Float rating;
    private int recommended;
    private int totalReads;
    private int completedReads;
    private int authorId;
    private int categoryId;
    private String otherCategories;
    private int chapterCount;
    private int pageCount;
    /**
     * Only languageId2 is consulted by the localized getters; languageId is stored and returned
     * but plays no part in choosing a title or summary.
     */
    private int languageId2;
    private int languageId;
    private int wordCount;
    private String author;
    /**
     * Kept as text, separate from rating; compareTo reads rating only, so this value never affects
     * ordering.
     */
    private String averageRating;
    private int notRecommended;
    /**
     * Each Chapter entry carries one comment's text, points, name and creation time.
     */
    private ArrayList<Chapter> comments;
    private String readerNotice;
    /**
     * Taken straight from book_comment_count, not from the size of comments, so the two can
     * differ.
     */
    private int commentCount;

    public Book(int book_id, Float book_rating, String book_title, String book_summary, String book_title2, String book_summary2, int book_author_id, int book_category_id, String book_other_categories, int book_language_id, int book_language_id2, int book_chapter_count, int book_page_count, int book_word_count, String book_cover_url, int book_adventure, String book_url_android, String book_author, int book_total_reads, int book_completed_reads, int book_video_rewards, int book_reward_coins, int book_ads, int book_recommended, int book_not_recommended, int book_comment_count, String book_reader_notice, String book_average_rating, ArrayList<Chapter> comments) {

        // Only the four-letter text "null" becomes ""; a Java null fails the equals test and is
        // stored as null, so these getters can still return null.
        if(!"null".equals(book_title)){
            this.title = book_title;
        }else{
            this.title= "";
        }

        if(!"null".equals(book_summary)){
            this.summary = book_summary;
        }else{
            this.summary= "";
        }

        if(!"null".equals(book_title2)){
            this.title2 = book_title2;
        }else{
            this.title2= "";
        }

        if(!"null".equals(book_summary2)){
            this.summary2 = book_summary2;
        }else{
            this.summary2= "";
        }

        // This and each later int check assign the argument in both branches, so 0 is stored as 0
        // and any other value as given.
        if(book_author_id != 0){
            this.authorId = book_author_id;
        }else{
            this.authorId= 0;
        }

        if(book_category_id != 0){
            this.categoryId = book_category_id;
        }else{
            this.categoryId= 0;
        }

        // Either branch leaves otherCategories with the argument's contents, and unlike the title
        // fields a literal "null" is kept as is; author and averageRating below follow the same
        // pattern.
        if(book_other_categories != ""){
            this.otherCategories = book_other_categories;
        }else{
            this.otherCategories= "";
        }

        if(book_language_id != 0){
            this.languageId = book_language_id;
        }else{
            this.languageId= 0;
        }

        if(book_language_id2 != 0){
            this.languageId2 = book_language_id2;
        }else{
            this.languageId2= 0;
        }

        if(book_chapter_count != 0){
            this.chapterCount = book_chapter_count;
        }else{
            this.chapterCount= 0;
        }

        if(book_page_count != 0){
            this.pageCount = book_page_count;
        }else{
            this.pageCount= 0;
        }

        if(book_word_count != 0){
            this.wordCount = book_word_count;
        }else{
            this.wordCount= 0;
        }

        if(!"null".equals(book_cover_url)){
            this.coverUrl = book_cover_url;
        }else{
            this.coverUrl= "";
        }

        if(book_id != 0){
            this.id = book_id;
        }else{
            this.id= 0;
        }

        // Float.equals is true only for another Float, and 0 here boxes to an Integer, so every
        // non-null rating, 0.0f included, is stored as given.
        if(!(book_rating.equals(0))){
            this.rating = book_rating;
        }else{
            this.rating= 0f;
        }

        if(book_author != ""){
            this.author = book_author;
        }else{
            this.author= "";
        }

        if(book_total_reads != 0){
            this.totalReads = book_total_reads;
        }else{
            this.totalReads= 0;
        }

        if(book_completed_reads != 0){
            this.completedReads = book_completed_reads;
        }else{
            this.completedReads= 0;
        }

        if(book_recommended != 0){
            this.recommended = book_recommended;
        }else{
            this.recommended= 0;
        }

        if(book_not_recommended != 0){
            this.notRecommended = book_not_recommended;
        }else{
            this.notRecommended= 0;
        }

        if(book_comment_count != 0){
            this.commentCount = book_comment_count;
        }else{
            this.commentCount= 0;
        }

        if(!"null".equals(book_reader_notice)){
            this.readerNotice = book_reader_notice;
        }else{
            this.readerNotice= "";
        }

        if(book_average_rating != ""){
            this.averageRating = book_average_rating;
        }else{
            this.averageRating= "";
        }

        // The list is kept by reference, not copied, so later changes by the caller show through
        // getComments.
        this.comments = comments;
    }

    public int getWordCount() {
        return wordCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Float getRating() {
        return rating;
    }

    public int getRecommended() {
        return recommended;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummary2() {
        return summary2;
    }

    /**
     * Chooses the first or the second language's summary from the device language and languageId2.
     * Any language other than "es" takes the same path as "en". Example: device language "fr" with
     * languageId2 1 (English) returns summary2. With "es", the same book returns summary, because
     * there only 27 (Spanish) selects the second language.
     */
    public String getLocalizedSummary() {
        // Read on every call, so a change of the default locale shows up the next time a summary
        // is requested. Only an exact "es" sets locale to true.
        String current = Locale.getDefault().getLanguage();
        boolean locale;
        switch (current){
            case "es":
                locale = true;
                break;
            case "en":
                locale = false;
                break;
            default:
                locale = false;
        }

        // languageId2 0 always uses the first language's fields
        if (getLanguageId2() == 0) {
            return getSummary();
        }
        // On a Spanish device only languageId2 27 switches to the second language. Every other
        // non-zero id keeps the first.
        if (locale) {
            if (getLanguageId2() == 27) {
                return getSummary2();
            } else {
                return getSummary();
            }
        } else {
            // Outside Spanish, only languageId2 1 switches languages; for example, languageId2 27
            // on an English device returns summary.
            if (getLanguageId2() == 1) {
                return getSummary2();
            } else {
                return getSummary();
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    /**
     * Same selection rule as getLocalizedSummary, applied to titles. Change both together, or a
     * book can show its title and summary in different languages.
     */
    public String getLocalizedTitle() {
        String current = Locale.getDefault().getLanguage();
        boolean locale;
        switch (current){
            case "es":
                locale = true;
                break;
            case "en":
                locale = false;
                break;
            default:
                locale = false;
        }

        // languageId2 0 always uses the first language's fields
        if (getLanguageId2() == 0) {
            return getTitle();
        }
        if (locale) {
            if (getLanguageId2() == 27) {
                return getTitle2();
            } else {
                return getTitle();
            }
        } else {
            // languageId2 1 on a non-Spanish device, or 27 on a Spanish one, returns title2; a
            // book with languageId2 5 always gets title whatever the device language.
            if (getLanguageId2() == 1) {
                return getTitle2();
            } else {
                return getTitle();
            }
        }
    }

    public String getAverageRating() {
        return averageRating;
    }

    @Override
    public int compareTo(Book book) {
        // The arguments are in reverse order, so higher ratings sort first: with this rating 3.0
        // and the other 4.5, Float.compare(4.5, 3.0) is positive and this book sorts after. Equal
        // ratings give 0 whatever the other fields hold.
        return Float.compare(book.getRating(), getRating());
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getId() {
        return id;
    }

    /**
     * Decimal text of id, so a book built with book_id 0 gives "0".
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public int getLanguageId() {
        return languageId;
    }

    public int getLanguageId2() {
        return languageId2;
    }

    public int getCompletedReads() {
        return completedReads;
    }

    public int getTotalReads() {
        return totalReads;
    }

    /**
     * Returns the same list the constructor received, so changes made through this reference also
     * change what the book holds.
     */
    public ArrayList<Chapter> getComments() {
        return comments;
    }

    public int getNotRecommended() {
        return notRecommended;
    }

    public String getReaderNotice() {
        return readerNotice;
    }

    public String getOtherCategories() {
        return otherCategories;
    }

    public int getPageCount() {
        return pageCount;
    }
}
