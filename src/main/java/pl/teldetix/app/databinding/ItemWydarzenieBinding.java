/*
 * Binds the nine TextViews of the item_wydarzenie event row to final fields and exposes the row's
 * LinearLayout root. inflate creates the layout without attaching it, optionally appends it to the
 * parent, then hands it to bind. bind looks up each child by ID in a fixed order and builds the
 * binding only when all of them are present. A missing child stops it with a NullPointerException
 * naming that resource, so an instance never holds a null view.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.teldetix.app.R;

/**
 * Typed, non-null handles to the views of the item_wydarzenie layout, built only by bind.
 * Used by AdapterWydarzen for one event row of the list.
 */
public final class ItemWydarzenieBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * All nine TextView fields are set once in the constructor from views that bind has found, so
   * they stay non-null and point into the same row for the whole lifetime of the binding.
   */
  @NonNull
  public final TextView badgeAutor;

  @NonNull
  public final TextView badgePrzypomnienia;

  @NonNull
  public final TextView badgeWidocznosc;

  @NonNull
  public final TextView badgeWspolne;

  @NonNull
  public final TextView badgeZrobione;

  @NonNull
  public final TextView kategoria;

  @NonNull
  public final TextView opis;

  @NonNull
  public final TextView priorytet;

  @NonNull
  public final TextView tytul;

  /**
   * Private so that bind, which checks every view first, is the only way to build an instance.
   */
  private ItemWydarzenieBinding(@NonNull LinearLayout rootView, @NonNull TextView badgeAutor,
      @NonNull TextView badgePrzypomnienia, @NonNull TextView badgeWidocznosc,
      @NonNull TextView badgeWspolne, @NonNull TextView badgeZrobione, @NonNull TextView kategoria,
      @NonNull TextView opis, @NonNull TextView priorytet, @NonNull TextView tytul) {
    this.rootView = rootView;
    this.badgeAutor = badgeAutor;
    this.badgePrzypomnienia = badgePrzypomnienia;
    this.badgeWidocznosc = badgeWidocznosc;
    this.badgeWspolne = badgeWspolne;
    this.badgeZrobione = badgeZrobione;
    this.kategoria = kategoria;
    this.opis = opis;
    this.priorytet = priorytet;
    this.tytul = tytul;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWydarzenieBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to create LayoutParams from, so the root's
    // layout_ attributes are not applied and the row comes back unattached.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent as true requires a non-null parent, otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ItemWydarzenieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated LinearLayout. With true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.item_wydarzenie, parent, false);
    // Attaching after inflation keeps the binding wrapped around the row root; addView places the
    // row after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the row root on both paths, so a layout that lacks a required view fails here
    // before anything is returned.
    return bind(root);
  }

  @NonNull
  public static ItemWydarzenieBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Every failed lookup jumps to the single throw after this labelled block instead of repeating
    // it nine times.
    missingId: {
      id = R.id.badge_autor;
      // findChildViewById searches below rootView. Because the lookups run in this order, if both
      // badge_autor and tytul were absent, the message would name badge_autor.
      TextView badgeAutor = ViewBindings.findChildViewById(rootView, id);
      if (badgeAutor == null) {
        break missingId;
      }

      id = R.id.badge_przypomnienia;
      TextView badgePrzypomnienia = ViewBindings.findChildViewById(rootView, id);
      if (badgePrzypomnienia == null) {
        break missingId;
      }

      id = R.id.badge_widocznosc;
      TextView badgeWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (badgeWidocznosc == null) {
        break missingId;
      }

      id = R.id.badge_wspolne;
      TextView badgeWspolne = ViewBindings.findChildViewById(rootView, id);
      if (badgeWspolne == null) {
        break missingId;
      }

      id = R.id.badge_zrobione;
      TextView badgeZrobione = ViewBindings.findChildViewById(rootView, id);
      if (badgeZrobione == null) {
        break missingId;
      }

      id = R.id.kategoria;
      TextView kategoria = ViewBindings.findChildViewById(rootView, id);
      if (kategoria == null) {
        break missingId;
      }

      id = R.id.opis;
      TextView opis = ViewBindings.findChildViewById(rootView, id);
      if (opis == null) {
        break missingId;
      }

      id = R.id.priorytet;
      TextView priorytet = ViewBindings.findChildViewById(rootView, id);
      if (priorytet == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // The LinearLayout cast runs only once every child is found. Any other root type throws
      // ClassCastException here.
      return new ItemWydarzenieBinding((LinearLayout) rootView, badgeAutor, badgePrzypomnienia,
          badgeWidocznosc, badgeWspolne, badgeZrobione, kategoria, opis, priorytet, tytul);
    }
    // getResourceName gives the package:type/entry form, so a missing opis view is reported as
    // package:id/opis.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first ID that failed, in the order looked up above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
