package app.editor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.book.BookEditor;

/**
 * Navigator over all of the editor's edit data structures, built with array labels. It adds no
 * behaviour of its own.
 */
public class PageNavigatorDefault extends PageNavigator {

    /**
     * @param activity        Активити редактора
     * @param viewPager       ViewPager
     * @param bookData        Обьект для доступа к страницам книги
     * @param leftArrow       Левая стрелка
     * @param rightArrow      Правая стрелка
     * @param frontPageLabels Индикаторы передней страницы
     * @param totalPageLabels Индикаторы общего числа страниц
     * @param rearPageLabels  Индикаторы задней страницы
     * @param edit_listeners  Лиснер для обработки событий
     */
    public PageNavigatorDefault(Activity activity, ViewPager viewPager, BookEditor bookData,
                                View leftArrow, View rightArrow, TextView[] frontPageLabels,
                                TextView[] totalPageLabels, TextView[] rearPageLabels, EditActions edit_listeners) {
        super(activity, viewPager, bookData, leftArrow, rightArrow, frontPageLabels, totalPageLabels, rearPageLabels, edit_listeners);
    }
}
