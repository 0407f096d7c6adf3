package me.renrinor.library.bookgamelibrary.model;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Catalogue entry with Spanish and English title and author text. Its natural ordering comes from
 * the rating alone.
 */
public class Book implements Comparable<Book>{

    private int id;
    private String titleEs;
    private String titleEn;
    private String authorEs;
    private String authorEn;
    private String coverUrl;
    private Float rating;
    private int count;
    private int stock;
    private int sold;
    private int pages;
    private int year;
    private String isbn;
    private int edition;
    private int copies;
    private int localeIndex;
    private int volume;
    private int minAge;
    private String summary;
    private String notes;
    private int revision;
    private ArrayList<Chapter> chapters;
    private String coverPath;
    private int flags;

    /**
     * Every field is set only here, since the class has no setters. Many int parameters sit side
     * by side, so a swapped pair still compiles.
     */
    public Book(int book_id, Float book_rating, String book_title_es, String book_author_1_es, String book_title_en, String book_author_1_en, int book_pages, int book_year, String book_isbn, int book_volume, int book_locale_index, int book_edition, int book_copies, int book_min_age, String book_cover_url, int book_pub_date, String book_text, String book_summary, int book_stock, int book_sold, int book_rank, int book_score, int book_vote, int book_count, int book_revision, int book_flags, String book_cover_path, String book_notes, ArrayList<Chapter> chapters) {

        if(!"null".equals(book_title_es)){
            this.titleEs = book_title_es;
        }else{
            this.titleEs= "";
        }

        if(!"null".equals(book_author_1_es)){
            this.authorEs = book_author_1_es;
        }else{
            this.authorEs= "";
        }

        if(!"null".equals(book_title_en)){
            this.titleEn = book_title_en;
        }else{
            this.titleEn= "";
        }

        if(!"null".equals(book_author_1_en)){
            this.authorEn = book_author_1_en;
        }else{
            this.authorEn= "";
        }

        // Both branches store the argument, so a zero here and in each numeric check below stays 0
        // rather than taking a default.
        if(book_pages != 0){
            this.pages = book_pages;
        }else{
            this.pages= 0;
        }

        if(book_year != 0){
            this.year = book_year;
        }else{
            this.year= 0;
        }

        if(book_isbn != ""){
            this.isbn = book_isbn;
        }else{
            this.isbn= "";
        }

        if(book_volume != 0){
            this.volume = book_volume;
        }else{
            this.volume= 0;
        }

        if(book_locale_index != 0){
            this.localeIndex = book_locale_index;
        }else{
            this.localeIndex= 0;
        }

        if(book_edition != 0){
            this.edition = book_edition;
        }else{
            this.edition= 0;
        }

        if(book_copies != 0){
            this.copies = book_copies;
        }else{
            this.copies= 0;
        }

        if(book_min_age != 0){
            this.minAge = book_min_age;
        }else{
            this.minAge= 0;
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

        if(!(book_rating.equals(0))){
            this.rating = book_rating;
        }else{
            this.rating= 0f;
        }

        if(book_summary != ""){
            this.summary = book_summary;
        }else{
            this.summary= "";
        }

        if(book_stock != 0){
            this.stock = book_stock;
        }else{
            this.stock= 0;
        }

        if(book_sold != 0){
            this.sold = book_sold;
        }else{
            this.sold= 0;
        }

        if(book_count != 0){
            this.count = book_count;
        }else{
            this.count= 0;
        }

        if(book_revision != 0){
            this.revision = book_revision;
        }else{
            this.revision= 0;
        }

        if(book_flags != 0){
            this.flags = book_flags;
        }else{
            this.flags= 0;
        }

        if(!"null".equals(book_cover_path)){
            this.coverPath = book_cover_path;
        }else{
            this.coverPath= "";
        }

        if(book_notes != ""){
            this.notes = book_notes;
        }else{
            this.notes= "";
        }

        // The list is kept by reference, not copied, so later changes by the caller show through
        // getChapters.
        this.chapters = chapters;
    }

    public int getMinAge() {
        return minAge;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Float getRating() {
        return rating;
    }

    public int getCount() {
        return count;
    }

    public String getAuthorEs() {
        return authorEs;
    }

    public String getAuthorEn() {
        return authorEn;
    }

    /**
     * Chooses Spanish or English author text from the device language and localeIndex. Any
     * language other than "es" takes the same path as "en". Example: device language "fr" with
     * localeIndex 1 returns authorEn. With "es", the same book returns authorEs, because there
     * only 27 selects English.
     */
    public String getLocalizedAuthor() {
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

        // localeIndex 0 always uses the Spanish fields
        if (getLocaleIndex() == 0) {
            return getAuthorEs();
        }
        // On a Spanish device only localeIndex 27 switches to the English text. Every other
        // non-zero index keeps Spanish.
        if (locale) {
            if (getLocaleIndex() == 27) {
                return getAuthorEn();
            } else {
                return getAuthorEs();
            }
        } else {
            if (getLocaleIndex() == 1) {
                return getAuthorEn();
            } else {
                return getAuthorEs();
            }
        }
    }

    public String getTitleEs() {
        return titleEs;
    }

    public String getTitleEn() {
        return titleEn;
    }

    /**
     * Same selection rule as getLocalizedAuthor, applied to titles. Change both together, or a
     * book can show its title and author in different languages.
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

        // localeIndex 0 always uses the Spanish fields
        if (getLocaleIndex() == 0) {
            return getTitleEs();
        }
        if (locale) {
            if (getLocaleIndex() == 27) {
                return getTitleEn();
            } else {
                return getTitleEs();
            }
        } else {
            if (getLocaleIndex() == 1) {
                return getTitleEn();
            } else {
                return getTitleEs();
            }
        }
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public int compareTo(Book book) {
        return Float.compare(book.getRating(), getRating());
    }

    public String getSummary() {
        return summary;
    }

    public int getPages() {
        return pages;
    }

    public int getEdition() {
        return edition;
    }

    public int getYear() {
        return year;
    }

    public int getFlags() {
        return flags;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns "0" when the book was built with id 0.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public int getVolume() {
        return volume;
    }

    public int getLocaleIndex() {
        return localeIndex;
    }

    public int getSold() {
        return sold;
    }

    public int getStock() {
        return stock;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public int getRevision() {
        return revision;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getIsbn() {
        return isbn;
    }

    public int getCopies() {
        return copies;
    }
}
