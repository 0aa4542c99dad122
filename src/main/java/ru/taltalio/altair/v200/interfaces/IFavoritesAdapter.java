package ru.taltalio.altair.v200.interfaces;

/**
 * Host of the favourites list, asked to remove a product from the user's favourites.
 */
public interface IFavoritesAdapter {
    void deleteFromFavorites(int id);
}
