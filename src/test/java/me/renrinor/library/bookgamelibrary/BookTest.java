package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.renrinor.library.bookgamelibrary.model.Book;
import me.renrinor.library.bookgamelibrary.model.Chapter;

import org.junit.After;
import org.junit.Test;

public class BookTest {

    private final Locale device = Locale.getDefault();

    private static Book book(int languageId2) {
        return book(4f, languageId2);
    }

    private static Book book(float rating, int languageId2) {
        return new Book(1, rating, "Título", "Resumen", "Title", "Summary", 7, 2, "", 27, languageId2, 10, 100, 1000,
                "storage/1.png", 0, "", "Autora", 0, 0, 0, 0, 0, 0, 0, 0, "", "", new ArrayList<Chapter>());
    }

    private static String chosen(Book book) {
        return book.getLocalizedTitle() + "/" + book.getLocalizedSummary();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    @Test
    public void titleAndSummaryFollowTheDeviceLanguageAndSecondLanguage() {
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals("Título/Resumen", chosen(book(0)));
        assertEquals("Título/Resumen", chosen(book(1)));
        assertEquals("Title/Summary", chosen(book(27)));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("Título/Resumen", chosen(book(0)));
        assertEquals("Title/Summary", chosen(book(1)));
        assertEquals("Título/Resumen", chosen(book(27)));
    }

    @Test
    public void higherRatingsSortFirstEvenWhenLessThanOnePointApart() {
        List<Book> books = new ArrayList<Book>(Arrays.asList(book(4f, 0), book(4.5f, 0)));
        Collections.sort(books);
        assertEquals(4.5f, books.get(0).getRating(), 0f);
    }
}
