package ru.taltalio.altair.ui.interfaces;

import android.content.Intent;

/**
 * интерфейс для передачи данных (Intent) из активити во вложенные фрагменты
 */
public interface IToFragmentListener {
    /**
     * используемый метод для передачи данных
     *
     * @param data - интент с данными
     */
    void passDataToFragment(Intent data, String tag);
}
