/*
 * Gives typed access to the views of the activity_main layout through one final field per required
 * view id. Either inflate overload builds the view hierarchy with LayoutInflater and passes its
 * root to bind. bind looks up each id in a fixed sequence, and the first one it cannot find makes
 * it throw a NullPointerException naming that resource. When every lookup succeeds, bind hands all
 * views to the private constructor, so a finished instance never holds a null field. The root is
 * cast to FrameLayout, so the layout's top element must be a FrameLayout.
 */
package pl.teldetix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.teldetix.app.R;

/**
 * Implements ViewBinding, so callers reach the hierarchy's top view through getRoot. The
 * constructor is private, which means instances come only from bind, directly or through inflate.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the same view object that was passed to bind, after the cast to FrameLayout; getRoot
   * returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bannerBtn;

  @NonNull
  public final TextView bannerTekst;

  @NonNull
  public final LinearLayout bannerZaproszenie;

  @NonNull
  public final TextView btnChat;

  /**
   * This is the only field typed as FloatingActionButton. findChildViewById returns whatever type
   * the assignment asks for. If the layout gives btn_dodaj to a view of another class, bind fails
   * here with a ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final FloatingActionButton btnDodaj;

  @NonNull
  public final TextView btnFiltrPrywatne;

  @NonNull
  public final TextView btnFiltrWspolne;

  @NonNull
  public final TextView btnFiltrWszystkie;

  @NonNull
  public final TextView btnFiltry;

  @NonNull
  public final TextView btnNextMiesiac;

  /**
   * Typed as MaterialButton, so the view with id btn_pokaz_wiecej must be that class or a subclass
   * of it, or bind throws a ClassCastException at this lookup.
   */
  @NonNull
  public final MaterialButton btnPokazWiecej;

  @NonNull
  public final TextView btnPrevMiesiac;

  @NonNull
  public final TextView btnProfil;

  @NonNull
  public final TextView btnUstawienia;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final ImageView ikonaAplikacji;

  /**
   * kalendarzGrid, kalendarzListaDnia and lista are the three RecyclerView fields. Each needs its
   * own id in the layout, because bind looks them up separately.
   */
  @NonNull
  public final RecyclerView kalendarzGrid;

  @NonNull
  public final RecyclerView kalendarzListaDnia;

  @NonNull
  public final TextView kalendarzPusto;

  @NonNull
  public final TextView kalendarzTytulDnia;

  @NonNull
  public final LinearLayout kontenerFiltrWidocznosc;

  @NonNull
  public final LinearLayout kontenerKalendarza;

  @NonNull
  public final LinearLayout kontenerListy;

  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final TextView nazwaAplikacji;

  @NonNull
  public final LinearLayout plannerBar;

  @NonNull
  public final TextView plannerDateLabel;

  @NonNull
  public final TextView plannerMode1;

  @NonNull
  public final TextView plannerMode2;

  @NonNull
  public final TextView plannerMode3;

  @NonNull
  public final LinearLayout plannerModeBar;

  @NonNull
  public final TextView plannerModeMonth;

  @NonNull
  public final TextView plannerNext;

  @NonNull
  public final TextView plannerPrev;

  @NonNull
  public final TextView plannerToday;

  @NonNull
  public final TextView pusto;

  @NonNull
  public final LinearLayout searchBar;

  /**
   * Typed as SwipeRefreshLayout, which makes the androidx swiperefreshlayout library a
   * compile-time dependency of this class.
   */
  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView szukajClear;

  /**
   * The only EditText field; bind requires the view with id szukaj_input to be an EditText or a
   * subclass.
   */
  @NonNull
  public final EditText szukajInput;

  @NonNull
  public final TextView tabAktywne;

  @NonNull
  public final TextView tabArchiwum;

  @NonNull
  public final TextView tabDzis;

  @NonNull
  public final TextView tabKalendarz;

  @NonNull
  public final TextView tabStatystyki;

  @NonNull
  public final TextView tabTydzien;

  @NonNull
  public final TextView tabUdostepnione;

  @NonNull
  public final TextView tabWspolne;

  @NonNull
  public final TextView tabWszystkie;

  /**
   * The only HorizontalScrollView field; a view of another class under tabs_scroll makes bind fail
   * with a ClassCastException.
   */
  @NonNull
  public final HorizontalScrollView tabsScroll;

  @NonNull
  public final TextView tytulMiesiaca;

  /**
   * The last field in the sequence. Because bind checks ids in the order shown, tytul_usera is
   * only checked once all earlier ids have been found.
   */
  @NonNull
  public final TextView tytulUsera;

  /**
   * Takes the root followed by every child view in field-declaration order. Most parameters share
   * the type TextView, so swapping two arguments in the call inside bind would still compile but
   * wire the wrong views. The argument list there must match this order exactly.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView bannerBtn,
      @NonNull TextView bannerTekst, @NonNull LinearLayout bannerZaproszenie,
      @NonNull TextView btnChat, @NonNull FloatingActionButton btnDodaj,
      @NonNull TextView btnFiltrPrywatne, @NonNull TextView btnFiltrWspolne,
      @NonNull TextView btnFiltrWszystkie, @NonNull TextView btnFiltry,
      @NonNull TextView btnNextMiesiac, @NonNull MaterialButton btnPokazWiecej,
      @NonNull TextView btnPrevMiesiac, @NonNull TextView btnProfil, @NonNull TextView btnUstawienia,
      @NonNull TextView btnWersja, @NonNull ImageView ikonaAplikacji,
      @NonNull RecyclerView kalendarzGrid, @NonNull RecyclerView kalendarzListaDnia,
      @NonNull TextView kalendarzPusto, @NonNull TextView kalendarzTytulDnia,
      @NonNull LinearLayout kontenerFiltrWidocznosc, @NonNull LinearLayout kontenerKalendarza,
      @NonNull LinearLayout kontenerListy, @NonNull RecyclerView lista,
      @NonNull TextView nazwaAplikacji, @NonNull LinearLayout plannerBar,
      @NonNull TextView plannerDateLabel, @NonNull TextView plannerMode1,
      @NonNull TextView plannerMode2, @NonNull TextView plannerMode3,
      @NonNull LinearLayout plannerModeBar, @NonNull TextView plannerModeMonth,
      @NonNull TextView plannerNext, @NonNull TextView plannerPrev, @NonNull TextView plannerToday,
      @NonNull TextView pusto, @NonNull LinearLayout searchBar, @NonNull SwipeRefreshLayout swipe,
      @NonNull TextView szukajClear, @NonNull EditText szukajInput, @NonNull TextView tabAktywne,
      @NonNull TextView tabArchiwum, @NonNull TextView tabDzis, @NonNull TextView tabKalendarz,
      @NonNull TextView tabStatystyki, @NonNull TextView tabTydzien,
      @NonNull TextView tabUdostepnione, @NonNull TextView tabWspolne,
      @NonNull TextView tabWszystkie, @NonNull HorizontalScrollView tabsScroll,
      @NonNull TextView tytulMiesiaca, @NonNull TextView tytulUsera) {
    // Plain assignments only; no view is inspected or changed here, so constructing the binding
    // has no effect on the hierarchy.
    this.rootView = rootView;
    this.bannerBtn = bannerBtn;
    this.bannerTekst = bannerTekst;
    this.bannerZaproszenie = bannerZaproszenie;
    this.btnChat = btnChat;
    this.btnDodaj = btnDodaj;
    this.btnFiltrPrywatne = btnFiltrPrywatne;
    this.btnFiltrWspolne = btnFiltrWspolne;
    this.btnFiltrWszystkie = btnFiltrWszystkie;
    this.btnFiltry = btnFiltry;
    this.btnNextMiesiac = btnNextMiesiac;
    this.btnPokazWiecej = btnPokazWiecej;
    this.btnPrevMiesiac = btnPrevMiesiac;
    this.btnProfil = btnProfil;
    this.btnUstawienia = btnUstawienia;
    this.btnWersja = btnWersja;
    this.ikonaAplikacji = ikonaAplikacji;
    this.kalendarzGrid = kalendarzGrid;
    this.kalendarzListaDnia = kalendarzListaDnia;
    this.kalendarzPusto = kalendarzPusto;
    this.kalendarzTytulDnia = kalendarzTytulDnia;
    this.kontenerFiltrWidocznosc = kontenerFiltrWidocznosc;
    this.kontenerKalendarza = kontenerKalendarza;
    this.kontenerListy = kontenerListy;
    this.lista = lista;
    this.nazwaAplikacji = nazwaAplikacji;
    this.plannerBar = plannerBar;
    this.plannerDateLabel = plannerDateLabel;
    this.plannerMode1 = plannerMode1;
    this.plannerMode2 = plannerMode2;
    this.plannerMode3 = plannerMode3;
    this.plannerModeBar = plannerModeBar;
    this.plannerModeMonth = plannerModeMonth;
    this.plannerNext = plannerNext;
    this.plannerPrev = plannerPrev;
    this.plannerToday = plannerToday;
    this.pusto = pusto;
    this.searchBar = searchBar;
    this.swipe = swipe;
    this.szukajClear = szukajClear;
    this.szukajInput = szukajInput;
    this.tabAktywne = tabAktywne;
    this.tabArchiwum = tabArchiwum;
    this.tabDzis = tabDzis;
    this.tabKalendarz = tabKalendarz;
    this.tabStatystyki = tabStatystyki;
    this.tabTydzien = tabTydzien;
    this.tabUdostepnione = tabUdostepnione;
    this.tabWspolne = tabWspolne;
    this.tabWszystkie = tabWszystkie;
    this.tabsScroll = tabsScroll;
    this.tytulMiesiaca = tytulMiesiaca;
    this.tytulUsera = tytulUsera;
  }

  /**
   * Returns the stored root without looking anything up again, so repeated calls give the same
   * object.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout's root gets no layout params from a container and is
   * not attached anywhere. The caller must place getRoot() itself, for example by passing it to an
   * activity's setContentView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Works as the general entry point: it inflates activity_main with the given parent and leaves
   * attaching to the attachToParent flag.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true. The parent is
    // still passed so the inflater can build layout params suited to it, and the view is then
    // added by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise the addView call throws a
    // NullPointerException. With attachToParent false, a null parent is accepted and nothing is
    // added.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView. If a required view is missing, bind throws while the
    // inflated root is already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants contain all required ids, not only one produced by inflate.
   * The ids are searched beneath rootView, and rootView itself is only cast, never looked up by
   * id.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    // The labeled block lets every failed lookup jump to one shared error path. A break skips the
    // return statement and lands on the code after the block, with id still holding the identifier
    // that was not found. Example: if banner_btn is present but banner_tekst is absent, the break
    // fires with id set to R.id.banner_tekst, and the exception names banner_tekst.
    missingId: {
      // The lookups run in the order written. When several ids are missing, only the first one in
      // this sequence is reported, so fixing it may reveal the next on a later run.
      id = R.id.banner_btn;
      TextView bannerBtn = ViewBindings.findChildViewById(rootView, id);
      if (bannerBtn == null) {
        break missingId;
      }

      id = R.id.banner_tekst;
      TextView bannerTekst = ViewBindings.findChildViewById(rootView, id);
      if (bannerTekst == null) {
        break missingId;
      }

      id = R.id.banner_zaproszenie;
      LinearLayout bannerZaproszenie = ViewBindings.findChildViewById(rootView, id);
      if (bannerZaproszenie == null) {
        break missingId;
      }

      id = R.id.btn_chat;
      TextView btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.btn_dodaj;
      FloatingActionButton btnDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnDodaj == null) {
        break missingId;
      }

      id = R.id.btn_filtr_prywatne;
      TextView btnFiltrPrywatne = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrPrywatne == null) {
        break missingId;
      }

      id = R.id.btn_filtr_wspolne;
      TextView btnFiltrWspolne = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrWspolne == null) {
        break missingId;
      }

      id = R.id.btn_filtr_wszystkie;
      TextView btnFiltrWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrWszystkie == null) {
        break missingId;
      }

      id = R.id.btn_filtry;
      TextView btnFiltry = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltry == null) {
        break missingId;
      }

      id = R.id.btn_next_miesiac;
      TextView btnNextMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMiesiac == null) {
        break missingId;
      }

      id = R.id.btn_pokaz_wiecej;
      MaterialButton btnPokazWiecej = ViewBindings.findChildViewById(rootView, id);
      if (btnPokazWiecej == null) {
        break missingId;
      }

      id = R.id.btn_prev_miesiac;
      TextView btnPrevMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMiesiac == null) {
        break missingId;
      }

      id = R.id.btn_profil;
      TextView btnProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnProfil == null) {
        break missingId;
      }

      id = R.id.btn_ustawienia;
      TextView btnUstawienia = ViewBindings.findChildViewById(rootView, id);
      if (btnUstawienia == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.kalendarz_grid;
      RecyclerView kalendarzGrid = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzGrid == null) {
        break missingId;
      }

      id = R.id.kalendarz_lista_dnia;
      RecyclerView kalendarzListaDnia = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzListaDnia == null) {
        break missingId;
      }

      id = R.id.kalendarz_pusto;
      TextView kalendarzPusto = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzPusto == null) {
        break missingId;
      }

      id = R.id.kalendarz_tytul_dnia;
      TextView kalendarzTytulDnia = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzTytulDnia == null) {
        break missingId;
      }

      id = R.id.kontener_filtr_widocznosc;
      LinearLayout kontenerFiltrWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (kontenerFiltrWidocznosc == null) {
        break missingId;
      }

      id = R.id.kontener_kalendarza;
      LinearLayout kontenerKalendarza = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKalendarza == null) {
        break missingId;
      }

      id = R.id.kontener_listy;
      LinearLayout kontenerListy = ViewBindings.findChildViewById(rootView, id);
      if (kontenerListy == null) {
        break missingId;
      }

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.nazwa_aplikacji;
      TextView nazwaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (nazwaAplikacji == null) {
        break missingId;
      }

      id = R.id.planner_bar;
      LinearLayout plannerBar = ViewBindings.findChildViewById(rootView, id);
      if (plannerBar == null) {
        break missingId;
      }

      id = R.id.planner_date_label;
      TextView plannerDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (plannerDateLabel == null) {
        break missingId;
      }

      id = R.id.planner_mode_1;
      TextView plannerMode1 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode1 == null) {
        break missingId;
      }

      id = R.id.planner_mode_2;
      TextView plannerMode2 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode2 == null) {
        break missingId;
      }

      id = R.id.planner_mode_3;
      TextView plannerMode3 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode3 == null) {
        break missingId;
      }

      id = R.id.planner_mode_bar;
      LinearLayout plannerModeBar = ViewBindings.findChildViewById(rootView, id);
      if (plannerModeBar == null) {
        break missingId;
      }

      id = R.id.planner_mode_month;
      TextView plannerModeMonth = ViewBindings.findChildViewById(rootView, id);
      if (plannerModeMonth == null) {
        break missingId;
      }

      id = R.id.planner_next;
      TextView plannerNext = ViewBindings.findChildViewById(rootView, id);
      if (plannerNext == null) {
        break missingId;
      }

      id = R.id.planner_prev;
      TextView plannerPrev = ViewBindings.findChildViewById(rootView, id);
      if (plannerPrev == null) {
        break missingId;
      }

      id = R.id.planner_today;
      TextView plannerToday = ViewBindings.findChildViewById(rootView, id);
      if (plannerToday == null) {
        break missingId;
      }

      id = R.id.pusto;
      TextView pusto = ViewBindings.findChildViewById(rootView, id);
      if (pusto == null) {
        break missingId;
      }

      id = R.id.search_bar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.szukaj_clear;
      TextView szukajClear = ViewBindings.findChildViewById(rootView, id);
      if (szukajClear == null) {
        break missingId;
      }

      id = R.id.szukaj_input;
      EditText szukajInput = ViewBindings.findChildViewById(rootView, id);
      if (szukajInput == null) {
        break missingId;
      }

      id = R.id.tab_aktywne;
      TextView tabAktywne = ViewBindings.findChildViewById(rootView, id);
      if (tabAktywne == null) {
        break missingId;
      }

      id = R.id.tab_archiwum;
      TextView tabArchiwum = ViewBindings.findChildViewById(rootView, id);
      if (tabArchiwum == null) {
        break missingId;
      }

      id = R.id.tab_dzis;
      TextView tabDzis = ViewBindings.findChildViewById(rootView, id);
      if (tabDzis == null) {
        break missingId;
      }

      id = R.id.tab_kalendarz;
      TextView tabKalendarz = ViewBindings.findChildViewById(rootView, id);
      if (tabKalendarz == null) {
        break missingId;
      }

      id = R.id.tab_statystyki;
      TextView tabStatystyki = ViewBindings.findChildViewById(rootView, id);
      if (tabStatystyki == null) {
        break missingId;
      }

      id = R.id.tab_tydzien;
      TextView tabTydzien = ViewBindings.findChildViewById(rootView, id);
      if (tabTydzien == null) {
        break missingId;
      }

      id = R.id.tab_udostepnione;
      TextView tabUdostepnione = ViewBindings.findChildViewById(rootView, id);
      if (tabUdostepnione == null) {
        break missingId;
      }

      id = R.id.tab_wspolne;
      TextView tabWspolne = ViewBindings.findChildViewById(rootView, id);
      if (tabWspolne == null) {
        break missingId;
      }

      id = R.id.tab_wszystkie;
      TextView tabWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (tabWszystkie == null) {
        break missingId;
      }

      id = R.id.tabs_scroll;
      HorizontalScrollView tabsScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabsScroll == null) {
        break missingId;
      }

      id = R.id.tytul_miesiaca;
      TextView tytulMiesiaca = ViewBindings.findChildViewById(rootView, id);
      if (tytulMiesiaca == null) {
        break missingId;
      }

      id = R.id.tytul_usera;
      TextView tytulUsera = ViewBindings.findChildViewById(rootView, id);
      if (tytulUsera == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only after every child was found. A root of
      // another class therefore passes all lookups and then fails here with a ClassCastException
      // instead of the missing-view error.
      return new ActivityMainBinding((FrameLayout) rootView, bannerBtn, bannerTekst,
          bannerZaproszenie, btnChat, btnDodaj, btnFiltrPrywatne, btnFiltrWspolne,
          btnFiltrWszystkie, btnFiltry, btnNextMiesiac, btnPokazWiecej, btnPrevMiesiac, btnProfil,
          btnUstawienia, btnWersja, ikonaAplikacji, kalendarzGrid, kalendarzListaDnia,
          kalendarzPusto, kalendarzTytulDnia, kontenerFiltrWidocznosc, kontenerKalendarza,
          kontenerListy, lista, nazwaAplikacji, plannerBar, plannerDateLabel, plannerMode1,
          plannerMode2, plannerMode3, plannerModeBar, plannerModeMonth, plannerNext, plannerPrev,
          plannerToday, pusto, searchBar, swipe, szukajClear, szukajInput, tabAktywne, tabArchiwum,
          tabDzis, tabKalendarz, tabStatystyki, tabTydzien, tabUdostepnione, tabWspolne,
          tabWszystkie, tabsScroll, tytulMiesiaca, tytulUsera);
    }
    // getResourceName turns the numeric id into its resource name in the form package:type/entry,
    // so the message shows a readable id rather than an integer. If the id is unknown to
    // rootView's resources, this call throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception propagates out of bind and out of both inflate overloads, since none of them
    // catches it. A caller gets either a fully populated binding or this exception, never a partly
    // filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
