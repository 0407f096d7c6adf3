package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Locale;

import me.renrinor.library.bookgamelibrary.model.Book;
import me.renrinor.library.bookgamelibrary.model.Chapter;

import org.junit.After;
import org.junit.Test;

public class BookTest {

    private final Locale device = Locale.getDefault();

    private static Book book(int localeIndex) {
        return new Book(1, 4f, "Título", "Autora", "Title", "Author", 7, 2, "", 27, localeIndex, 10, 100, 1000,
                "storage/1.png", 0, "", "resumen", 0, 0, 0, 0, 0, 0, 0, 0, "", "", new ArrayList<Chapter>());
    }

    private static String chosen(Book book) {
        return book.getLocalizedTitle() + "/" + book.getLocalizedAuthor();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    @Test
    public void titleAndAuthorFollowTheDeviceLanguageAndLocaleIndex() {
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals("Título/Autora", chosen(book(0)));
        assertEquals("Título/Autora", chosen(book(1)));
        assertEquals("Title/Author", chosen(book(27)));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("Título/Autora", chosen(book(0)));
        assertEquals("Title/Author", chosen(book(1)));
        assertEquals("Título/Autora", chosen(book(27)));
    }
}
