/*
 * Shows the device's phone contacts, plus group names stored in preferences, as a tall list or as
 * paged grids of image buttons, and reports the picked one. onCreate reads the extras and starts
 * ContactTask, which runs updateContacts off the main thread, swaps a fresh sorted list into
 * contactos and raises finish; onResume then builds the layout chosen by contacttype. The grid
 * builders share the paging fields init, times and previosinit with onBackPressed and onResume, so
 * all of them must agree on how far one page moves. Each button carries the contact name as its
 * text and "number-;-group" as its content description, which the click handlers split before
 * sending a CommunicationIntent to the Orchestrator target with idEvent and idAction.
 */
package es.mitera.amialcance.downloadhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as focus listener on the list and on every button; its onFocusChange does
 * nothing.
 */
public class ContactPickerActivity extends Activity implements OnFocusChangeListener {
	private final static String tag  = "BUTTON CONTACT PICKER";

	private Typeface tf;

	/**
	 * Preference key for the string set of contact names drawn with the WhatsApp badge; clicking a
	 * contact removes its name from that set.
	 */
	private String notWhatsapp = "notificationWhatsapp";
	Adapter contactAdapter;
	ListView lv;
	/**
	 * Row container of the current grid layout; it is looked up again each time a grid calls
	 * setContentView.
	 */
	LinearLayout father;
	/**
	 * Layout modes taken from the contacttype extra. Since listType starts at 0, any contacttype
	 * other than bigImage or newgrid ends up as LISTA_GRID with the same behaviour.
	 */
	private final static int LISTA_GRID = 0;
	private final static int LISTA_GRANDE = 1;
	private final static int LISTA_NORMAL = 2;
	private final static int LISTA_NEW_GRID = 3;
	private int listType;
	/**
	 * Both come from the starting intent and are passed into every CommunicationIntent sent to the
	 * Orchestrator target.
	 */
	private int idAction;
	private int idEvent;
	boolean ttsactive = true;
	/**
	 * Size in sp chosen by obtainTextSize; button text uses it directly and toasts use it times
	 * 1.9.
	 */
	private float textSize;

	private final static String SHARE_USER_PREFERENCES = "es.amialcance.userpreferences";

	/**
	 * Fraction of screen height given to each row of the big list; the contactsize extra overrides
	 * it.
	 */
	private float scale = 0.3f;
	/**
	 * Grid shape used when the rowsgrid or columnsgrid extra is missing or zero.
	 */
	private int row = 5;
	private int column = 3;
	/**
	 * Index in contactos of the next contact to place. onResume rebuilds from it, and
	 * createNewGridList leaves it at the start of the following page.
	 */
	private int init = 0;
	/**
	 * Page counter of the classic grid, starting at 1; createGridList uses it to decide which cell
	 * holds the next-page button.
	 */
	private int times = 1;
	Button aux;
	/**
	 * Per-contact flag set while scanning raw contact accounts; updateContacts clears it after
	 * each contact.
	 */
	private boolean simContact = false;
	/**
	 * Replaced as a whole by the background load, so the UI thread reads either the old list or
	 * the complete new one.
	 */
	volatile ArrayList<Contacto> contactos = new ArrayList<Contacto>();
	/**
	 * Switches for the spoken and the toast feedback given on each button click.
	 */
	protected boolean ttsclick = true;
	protected boolean toastActivate = true;
	Context cntx;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is its own context for views, preferences and intents.
		cntx = this;
		// Typeface used only by createToast.
		tf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
		// The starting intent must carry extras, and contacttype must be present because
		// equalsIgnoreCase is called on it.
		idAction = getIntent().getExtras().getInt("idAction");
		Log.v(tag, "idAction " + idAction);
		Log.v(tag, "idAction " + idAction);
		Log.v(tag, "idAction "+idAction);
		idEvent = getIntent().getExtras().getInt("idEvent");
		scale = getIntent().getExtras().getFloat("contactsize", 0.3f);
		String contacttype = getIntent().getExtras().getString("contacttype");
		try {
			// Contacts load concurrently, so the first build in onResume can run before the list
			// is filled; only the new grid waits for the finish flag.
			new ContactTask().execute(new URL[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getInt returns 0 for a missing key, so zero keeps the default; for example rowsgrid 4
		// with no columnsgrid gives a 4 by 3 grid.
		if (contacttype.equalsIgnoreCase("bigImage"))
			listType = LISTA_GRANDE;
		else if (contacttype.equalsIgnoreCase("newgrid")) {
			listType = LISTA_NEW_GRID;
			row = getIntent().getExtras().getInt("rowsgrid") == 0 ? row : getIntent().getExtras().getInt("rowsgrid");
			column = getIntent().getExtras().getInt("columnsgrid") == 0 ? column : getIntent().getExtras().getInt("columnsgrid");
		} else 	if (contacttype.equalsIgnoreCase("grid")) {
			listType = LISTA_GRID; 
			row = getIntent().getExtras().getInt("rowsgrid")==0?row:getIntent().getExtras().getInt("rowsgrid");
			column =  getIntent().getExtras().getInt("columnsgrid")==0?column:getIntent().getExtras().getInt("columnsgrid");
		}
		// Must run before onResume builds any button, since every button reads textSize.
		obtainTextSize();
		Log.i(tag, "LISTTYPE = "+ listType);
	}

	/**
	 * Binds one row per contact to big_list_element through SimpleAdapter, with every row as tall
	 * as screen height times scale. For example, a 1280 px tall screen with scale 0.3 gives rows
	 * of 384 px.
	 */
	private void createListaGrande() {

		try {

			setContentView(R.layout.contact_list);
			lv = (ListView) findViewById(R.id.listacontactos);

			// Keys and view ids are paired by position: contactImage fills R.id.contactImage and
			// contactName fills R.id.contactName.
			String[] dato = new String[] {"contactImage", "contactName"};
			int[] campos = new int[] {R.id.contactImage, R.id.contactName};

			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map;

			for (int i=0; i<contactos.size(); i++) {
				map = new HashMap<String, String>();
				// SimpleAdapter binds a string to an ImageView as a resource id when it parses as
				// a number, otherwise as a URI.
				map.put("contactImage", contactos.get(i).getImagen());
				map.put("contactName", contactos.get(i).getNombre());
				fillMaps.add(map);
			}


			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int height = size.y;

			int tamanoimagen = (int) (height*scale);


			contactAdapter = new Adapter(cntx,fillMaps,R.layout.big_list_element,dato,campos,tamanoimagen);

			lv.setAdapter(contactAdapter);
			lv.setOnFocusChangeListener(this);

			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					Log.d(tag, "Entra al onItemClick");
					ttsactive = false;
					TextView tv = (TextView) view.findViewById(R.id.contactName);
					String nombre = tv.getText().toString();

					CommunicationIntent waIntent = new CommunicationIntent(
							cntx,
							"Orchestrator",
							idEvent,
							idAction
							);

					if (waIntent!=null) {

						try {

							waIntent.setParams("contact", nombre);
							waIntent.setParams("number", getNumberByName(nombre));
							waIntent.setParams("group", String.valueOf(contactos.get(position).getGroup()));
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.d(tag, waIntent.toString());
						waIntent.sendEvent(cntx);
					}



				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	/**
	 * Maps the screen size class to a text size: small 8, normal 12, large 16, xlarge 22, and 16
	 * for undefined or any other value.
	 */
	private void obtainTextSize() {
		try {
			// The mask keeps only the screen size bucket. The sizes are used as sp.
			switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				textSize =(16); 
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				textSize = (8);
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				textSize = (12);
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				textSize = (16);
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				textSize = (22);
				break;
			default:
				textSize = (16);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear case-insensitive search by name. The first match wins, so of two contacts with the
	 * same name the earlier one's number is returned. An empty list or no match gives an empty
	 * string; group entries are searched too.
	 */
	public String getNumberByName (String name) {

		String number = "";

		if (contactos.size() > 0)
			for (int i=0;i<contactos.size();i++) {
				if (contactos.get(i).getNombre().equalsIgnoreCase(name)) {
					number =  contactos.get(i).getNumero(); 
					break;
				}
			}

		return number;

	}

	/**
	 * Builds one page of the classic grid starting at contact pos. Each page holds row*column
	 * cells, but the last cell of a full page is a next-page button, so a page shows row*column-1
	 * contacts. After the last contact, a back-to-start button is added when the list is longer
	 * than one page. The method replaces the whole content view on every call.
	 */
	public void createGridList(int pos, int itera) {

		boolean crearNuevaRow = false;
		boolean addContact = false;
		boolean buttonsCreated = false;
		boolean lastButton = false;

		LinearLayout nll = new LinearLayout(cntx);

		LinearLayout ll;
		setContentView(R.layout.grid_contact);
		father = (LinearLayout) findViewById(R.id.linearLayoutGrid);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;
		Contacto nextPage = new Contacto();

		init = pos;
		times = itera;
		// onBackPressed steps back from the start of the page shown.
		previosinit = pos;

		// Sorted again here with the Contacto comparator, so the page boundaries follow that
		// order.
		Collections.sort(contactos, new Contacto());
		for (int i=0; i < row; i++) {

			ll = new LinearLayout(cntx);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for (int j=0; j < column; j++) {

				if (contactos.size()-init > 0) {
					addContact = true;
					if (j == column-1)
						crearNuevaRow = true;
					else 
						crearNuevaRow = false;

					Button newboton = null;
					// The next-page cell appears when init reaches row*column*times-times. With a
					// 5 by 3 grid, page 1 (times 1) places contacts 0 to 13 and puts the button at
					// init 14; page 2 (times 2) places 14 to 27 and puts it at 28.
					if(  (init+times) == (row*column*times) ) {
						nextPage.setImagen(Uri.parse("android.resource://"+getPackageName()+"/drawable/next").toString());
						nextPage.setNombre("M\u00ef\u00bf\u00bds contactos");

						// Cell size comes from the screen size. For example, 720 by 1280 with 3
						// columns and 5 rows gives 240 px wide and round(0.84*1280/5) = 215 px
						// tall.
						newboton = createButton(nextPage,Math.round(width/column),(int) Math.round(0.84*height/row));
						newboton.setOnFocusChangeListener(this);
						newboton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								ttsactive = false;
								try {
									if (ttsclick)	activatetts(((Button) v).getText().toString(),1);
									if (toastActivate)	createToast(((Button) v).getText().toString());

									// init already points past the last contact shown, so the next
									// page starts right after it.
									times++;
									createGridList(init, times);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

					} else {
						Log.d(tag, "Entra a crear boton");
						newboton = createButton(contactos.get(init), Math.round(width/column),(int) Math.round(0.84*height/row));
						newboton.setOnFocusChangeListener(this);
						newboton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {

								ttsactive = false;
								if (ttsclick)	activatetts(((Button) v).getText().toString(),1);
								if (toastActivate)	createToast(((Button) v).getText().toString());
								createProgressOverlay();

								CommunicationIntent waIntent = new CommunicationIntent(
										cntx,
										"Orchestrator",
										idEvent,
										idAction
										);

								if (waIntent!=null) {
									try {
										SharedPreferences prefs = cntx.getSharedPreferences(
												SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);

										// Copied because the set returned by getStringSet must not
										// be modified in place.
										HashSet<String> hashNotWhatsapp = new HashSet<String>(prefs.getStringSet(notWhatsapp, new HashSet<String>()));

										Log.d("mTAG", " BEFORE hasNotWha: " + hashNotWhatsapp);

										// Picking a contact clears its badge for later builds.
										hashNotWhatsapp.remove(((Button) v).getText().toString());

										Log.d("mTAG", "AFTER hasNotWha: " + hashNotWhatsapp);

										prefs.edit().putStringSet(notWhatsapp, hashNotWhatsapp).commit();


										waIntent.setParams("contact", ((Button) v).getText().toString());
										// The content description is "number-;-group" as set in
										// createButton, so index 0 is the number and index 1 is
										// the group.
										waIntent.setParams("number", ((Button) v).getContentDescription().toString().split("-;-")[0]);
										waIntent.setParams("getContactResponse", "1");
										waIntent.setParams("group", ((Button) v).getContentDescription().toString().split("-;-")[1]);
										waIntent.sendEvent(cntx);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						});

						// Only contact cells advance init, so the next-page cell never uses up a
						// contact.
						init++;
					}

					buttonsCreated = false;
					if (newboton!=null) {
						buttonsCreated = true;
						RelativeLayout rl = new RelativeLayout(cntx);
						rl.addView(newboton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						ll.addView(rl, Math.round(width/column), (int) Math.round(0.84*height/row));
					}
				}

				// The condition holds once every contact is placed and the list has at least
				// row*column+1 entries; lastButton keeps the button from being added again in the
				// remaining columns.
				if (contactos.size()-init == 0 &&  ( contactos.size()-1 >= row*column ) && !lastButton) {

					if (buttonsCreated)
						addContact = true;
					else
						addContact = false;

					lastButton = true;
					nextPage.setImagen(Uri.parse("android.resource://"+getPackageName()+"/drawable/next").toString());
					nextPage.setNombre("Volver al inicio");
					Button newboton = createButton(nextPage,Math.round(width/column),(int) Math.round(0.84*height/row));
					newboton.setOnFocusChangeListener(this);
					newboton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							ttsactive = false;
							if (ttsclick)	activatetts(((Button) v).getText().toString(),1);
							if (toastActivate) 	createToast(((Button) v).getText().toString());
							// Resets the paging to the first page.
							init = 0;
							times = 1;
							createGridList(init,times);
						}
					});

					if (newboton!=null) {
						RelativeLayout rl = new RelativeLayout(cntx);
						rl.addView(newboton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						// If the last contact filled the final column, the button goes into the
						// spare row nll instead of the full one.
						if	(!crearNuevaRow)	{
							Log.d(tag, "");
							ll.setOrientation(LinearLayout.HORIZONTAL);
							ll.addView(rl, Math.round(width/column), (int) Math.round(0.84*height/row));
						} else
							nll.addView(rl, Math.round(width/column), (int) Math.round(0.84*height/row));
					}
				}
			}

			// removeView before addView keeps ll attached once even when this branch and the
			// !crearNuevaRow branch below both run, since adding a view that already has a parent
			// throws.
			if (addContact) {
				father.removeView(ll);
				father.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

			if (crearNuevaRow && lastButton) {
				father.removeView(nll);
				father.addView(nll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else if (!crearNuevaRow) {
				father.removeView(ll);
				father.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

			// Stops adding rows once every contact has been placed.
			if (init==contactos.size()) {
				break;
			}
		}

	}
	/**
	 * Part of screen height split among the rows in landscape.
	 */
	private float scalefactornewgrid = 0.87f;
	/**
	 * Start index of the page on screen; onBackPressed steps back from it.
	 */
	private int previosinit = 0;

	/**
	 * Written by the background load and read on the main thread by createNewGridList.
	 */
	private volatile boolean finish = false;
	/**
	 * Builds one page of row*column yellow buttons from posinit, with next and previous buttons
	 * taken from the layout. If the contacts run out, it shows the partly filled row and points
	 * the paging back to index 0. If neither a full page nor the finished load is available, it
	 * retries later.
	 */
	private void createNewGridList(final int posinit) {

		try {

			Log.i(tag, "Contactos size: " + contactos.size() + " finish "+ finish);
			// Builds once contactos holds at least posinit+row*column entries or the load has
			// ended. For example, with a 5 by 3 grid and posinit 0 it needs 15 contacts or finish.
			if (contactos.size() > row*column+posinit-1 ||  finish) {

				LinearLayout ll;
				setContentView(R.layout.new_grid_contact);
				father = (LinearLayout) findViewById(R.id.linearLayoutNewGrid);

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				int width = size.x;
				int height = size.y;
				int j =0;
				int anchoboton = 0;
				int altoboton = 0;
				int contact = posinit;
				RelativeLayout rl;

				final int nextGrid;

				init = posinit;
				boolean nocontact = false;

				Log.d(tag, "row: "+row + " column "+column);

				for (int i=0; i < row; i++) {

					ll = new LinearLayout(cntx);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					j=0;
					while (j < column) {
						Button newboton = null;
						// In portrait, 720 by 1280 with 3 by 5 cells gives 240 by
						// round(0.696*1280/5) = 178 px. In landscape, the cells take 70% of the
						// width, leaving room for the navigation buttons.
						if (width < height) {
							anchoboton = Math.round(width/column);
							altoboton = Math.round(0.87f*0.8f*height/row);
						} else {
							anchoboton = Math.round(0.7f*width /column);
							altoboton = Math.round(scalefactornewgrid*height/row);
						}

						if (contact < contactos.size()) {

							newboton = createYellowButton(contactos.get(contact), anchoboton, altoboton);
							newboton.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									ttsactive = false;

									if (ttsclick)	activatetts(((Button) v).getText().toString(),1);
									if (toastActivate) 		createToast(((Button) v).getText().toString());
									createProgressOverlay();

									CommunicationIntent waIntent = new CommunicationIntent(
											cntx,
											"Orchestrator",
											idEvent,
											idAction
											);

									if (waIntent!=null) {
										try {


											SharedPreferences prefs = cntx.getSharedPreferences(
													SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);

											HashSet<String> hashNotWhatsapp = new HashSet<String>(prefs.getStringSet(notWhatsapp, new HashSet<String>()));

											Log.d("mTAG", " BEFORE hasNotWha: " + hashNotWhatsapp);

											hashNotWhatsapp.remove(((Button) v).getText().toString());

											Log.d("mTAG", "AFTER hasNotWha: " + hashNotWhatsapp);

											prefs.edit().putStringSet(notWhatsapp, hashNotWhatsapp).commit();
											Log.d(tag, "click contacto: "+((Button) v).getText().toString()+"respondo con idACtion " +idAction);

											waIntent.setParams("contact", ((Button) v).getText().toString());
											waIntent.setParams("number", ((Button) v).getContentDescription().toString().split("-;-")[0]);
											waIntent.setParams("getContactResponse", "1");
											waIntent.setParams("group", ((Button) v).getContentDescription().toString().split("-;-")[1]);
											waIntent.sendEvent(cntx);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}	

									// The activity closes right after a contact is sent.
									finish();
								}
							});

							rl = new RelativeLayout(cntx);
							rl.addView(newboton,  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							ll.addView(rl, anchoboton, altoboton);
							contact++;
							j++;
						}  else {
							// Running out of contacts makes the next page start again at 0, and
							// nocontact ends both loops.
							contact = 0;
							init = 0;
							previosinit = 0;
							nocontact = true;
							break;	
						}
					}
					// Rows are wrap-content in height, so a partly filled final row is still
					// shown.
					father.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					if (nocontact)
						break;
				}

				if (contact > contactos.size())
					contact = 0;

				// previosinit becomes the start of this page and init the start of the next one,
				// which onResume and onBackPressed then use.
				previosinit = init;
				init = contact;

				// Final copy of the next start index, captured by the listener below.
				nextGrid = contact;
				Button next = (Button) findViewById(R.id.nextgrid);
				next.setText(R.string.siguiente);	
				next.setOnFocusChangeListener(this);

				next.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						createNewGridList(nextGrid);

					}

				});

				final Button previous = (Button) findViewById(R.id.backgrid);
				previous.setOnFocusChangeListener(this);
				previous.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Back navigation is shared with the hardware back key.
						onBackPressed();

					}

				});

				Bitmap imagen = BitmapFactory.decodeResource(getResources(), R.drawable.next);
				Bitmap imagen2 = BitmapFactory.decodeResource(getResources(), R.drawable.previous);

				int anchoBoton = 0;
				int altoBoton = 0;

				// In landscape the navigation buttons are 10% of width by 34.8% of height; in
				// portrait, 50% of width by 17.4% of height.
				if (width>height) {
					anchoBoton = Math.round(0.1f*width);
					altoBoton = Math.round(height*0.87f*0.4f);
				} else {
					anchoBoton = Math.round(0.5f*width);
					altoBoton = Math.round(height*0.87f*0.2f);

				}

				Drawable drw;
				Drawable drw2;
				// The icon is square and placed left of the text on wide buttons, above it on tall
				// ones. In portrait at 720 by 1280 the button is 360 by 445, so the tall branch
				// gives 445/2 = 222, not above 270, and an icon side of (int)(222*0.9) = 199.
				if (anchoBoton>altoBoton) {

					if ((anchoBoton/2) > (0.75*altoBoton) ) {
						drw =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*altoBoton)*0.9), (int) ((0.75*altoBoton)*0.9), true));
						drw2 =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen2, (int) ((0.75*altoBoton)*0.9), (int) ((0.75*altoBoton)*0.9), true));

					} else {
						drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((anchoBoton/2)*0.9), (int) ((anchoBoton/2)*0.9), true));
						drw2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen2, (int) ((anchoBoton/2)*0.9), (int) ((anchoBoton/2)*0.9), true));

					}

					next.setCompoundDrawablesWithIntrinsicBounds(drw, null, null, null);
					previous.setCompoundDrawablesWithIntrinsicBounds(drw2, null, null, null);
				} else {

					if ((altoBoton/2)>(0.75*anchoBoton)) {
						drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*anchoBoton)), (int) ((0.75*anchoBoton)), true));

						drw2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen2, (int) ((0.75*anchoBoton)), (int) ((0.75*anchoBoton)), true));

					} else {
						drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((altoBoton/2)*0.9), (int) ((altoBoton/2)*0.9), true));
						drw2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen2, (int) ((altoBoton/2)*0.9), (int) ((altoBoton/2)*0.9), true));
					}
					next.setCompoundDrawablesWithIntrinsicBounds(null, drw, null, null);
					previous.setCompoundDrawablesWithIntrinsicBounds(null, drw2, null, null);

				}

			} else {
				// contacts are still loading: retry in 300 ms without holding the main thread
				getWindow().getDecorView().postDelayed(new Runnable() {
					public void run() {
						createNewGridList(posinit);
					}
				}, 300);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The big list is just rebuilt. The classic grid goes back row*column-1 contacts and one page,
	 * and the new grid goes back row*column contacts; either one finishes the activity when the
	 * result falls before the start. Any other listType does nothing. For example, classic page 2
	 * of a 5 by 3 grid starts at 14, and 14-14 = 0 with times 1 shows page 1.
	 */
	@Override
	public void onBackPressed() {



		if (listType == LISTA_GRANDE) {
			createListaGrande();
		} else if (listType == LISTA_GRID) {

			times --;
			previosinit = previosinit - (row*column-1);
			if (previosinit>=0 && times > 0)
				createGridList(previosinit,times);
			else
				finish();

		} else if (listType == LISTA_NEW_GRID) {
			previosinit = previosinit - (row*column);
			if (previosinit>=0)
				createNewGridList(previosinit);
			else
				finish();

		}
	}



	/**
	 * Sends a fixed event with action 1000 to the AccessibilityDispatcherService target before the
	 * contact choice goes out.
	 */
	protected void createProgressOverlay() {
		try {
			CommunicationIntent intent = new CommunicationIntent(
					cntx,
					"AccessibilityDispatcherService",
					7900,
					5787
					);
			intent.setParams("action","1000");
			intent.sendEvent(cntx);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Group 0 entries load their image from the stored URI, and other groups use the community
	 * drawable. The name, the "number-;-group" description, the yellow background and the badge,
	 * when the name is in the notWhatsapp set, are applied only when an image was loaded. If
	 * loading fails, a bare button is returned.
	 */
	private Button createYellowButton(Contacto contacto,int ancho,int largo) {
		Button boton = new Button(cntx); 
		Bitmap imagen = null;
		Drawable drw;
		Drawable hasWhatsApp;
		boolean hasNot = false;

		SharedPreferences prefs = getSharedPreferences(
				SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);

		// Only read here, so the set is not copied.
		Set<String> hashNotWhatsapp = prefs.getStringSet(notWhatsapp, new HashSet<String>());

		try {

			String contactName = contacto.getNombre();


			Log.d("NotWhats", "--"+ contactName +"--");

			if (hashNotWhatsapp.contains(contactName)) {
				Log.i("NotWhats", "--"+ contactName +"--" +"true");
				hasNot = true;
			} 
			if (contacto.getGroup()==0) {
				Uri uriImage = Uri.parse(contacto.getImagen());
				imagen =  MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);	
			} else {
				imagen = BitmapFactory.decodeResource(getResources(), R.drawable.community);

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imagen!=null) {
			// Wide buttons get an icon side of 0.9 times the smaller of width/2 and 0.75 times
			// height, with the badge at half that size on the right. For example, 240 by 178 gives
			// 120, not above 133.5, so a 108 px icon and a 54 px badge.
			if (ancho>largo) {

				if ((ancho/2)>(0.75*largo) ) {
					drw =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*largo)*.9), (int) ((0.75*largo)*0.9), true));

					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap
							(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
									(int) ((0.75*largo)*.9*0.5), (int) ((0.75*largo)*0.9*0.5), true));
				} else {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((ancho/2)*.9), (int) ((ancho/2)*0.9), true));

					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap
							(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
									(int) ((ancho/2)*0.9*0.5), (int) ((ancho/2)*0.9*0.5), true));
				}

				boton.setCompoundDrawablesWithIntrinsicBounds(drw, null, hasNot?hasWhatsApp:null, null);


			} else {

				// Tall buttons get an icon side of 0.75 times width, or 0.9 times height/2, with
				// the badge below it.
				if ((largo/2)>(0.75*ancho)) {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*ancho)), (int) ((0.75*ancho)), true));
					hasWhatsApp =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
							(int) ((0.75*ancho)*0.5), (int) ((0.75*ancho)*0.5), true));

				} else {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((largo/2)*.9), (int) ((largo/2)*0.9), true));
					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
							(int) ((largo/2)*0.5), (int) ((largo/2)*0.5), true));

				}
				boton.setCompoundDrawablesWithIntrinsicBounds(null, drw, null, hasNot?hasWhatsApp:null);

			}

			boton.setTextSize( TypedValue.COMPLEX_UNIT_SP,textSize);
			boton.setText(contacto.getNombre());

			boton.setContentDescription(contacto.getNumero() + "-;-" + contacto.getGroup());

			boton.setTextColor(Color.BLACK);

			boton.setBackground(getResources().getDrawable(R.drawable.yellow_button));
			boton.setOnFocusChangeListener(this);


		}

		return boton;
	}


	/**
	 * Built the same way as createYellowButton, but with the dark_button background; callers
	 * register the focus listener themselves.
	 */
	private Button createButton(Contacto contacto,int ancho,int largo) {
		Button boton = new Button(cntx); 
		Bitmap imagen = null;
		Drawable drw;
		Drawable hasWhatsApp;
		boolean hasNot = false;

		SharedPreferences prefs = getSharedPreferences(
				SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);

		Set<String> hashNotWhatsapp = prefs.getStringSet(notWhatsapp, new HashSet<String>());

		try {

			String contactName = contacto.getNombre();


			Log.d("NotWhats", "--"+ contactName +"--");

			if (hashNotWhatsapp.contains(contactName)) {
				Log.i("NotWhats", "--"+ contactName +"--" +"true");
				hasNot = true;
			} 
			if (contacto.getGroup()==0) {
				Uri uriImage = Uri.parse(contacto.getImagen());
				imagen =  MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);	
			} else {
				imagen = BitmapFactory.decodeResource(getResources(), R.drawable.community);

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imagen!=null) {
			if (ancho>largo) {

				if ((ancho/2)>(0.75*largo) ) {
					drw =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*largo)*.9), (int) ((0.75*largo)*0.9), true));

					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap
							(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
									(int) ((0.75*largo)*.9*0.5), (int) ((0.75*largo)*0.9*0.5), true));
				} else {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((ancho/2)*.9), (int) ((ancho/2)*0.9), true));

					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap
							(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
									(int) ((ancho/2)*0.9*0.5), (int) ((ancho/2)*0.9*0.5), true));
				}

				boton.setCompoundDrawablesWithIntrinsicBounds(drw, null, hasNot?hasWhatsApp:null, null);


			} else {

				if ((largo/2)>(0.75*ancho)) {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((0.75*ancho)), (int) ((0.75*ancho)), true));
					hasWhatsApp =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
							(int) ((0.75*ancho)*0.5), (int) ((0.75*ancho)*0.5), true));

				} else {
					drw = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagen, (int) ((largo/2)*.9), (int) ((largo/2)*0.9), true));
					hasWhatsApp = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.whatsappicon),
							(int) ((largo/2)*0.5), (int) ((largo/2)*0.5), true));

				}
				boton.setCompoundDrawablesWithIntrinsicBounds(null, drw, null, hasNot?hasWhatsApp:null);

			}

			boton.setTextSize( TypedValue.COMPLEX_UNIT_SP,textSize);
			boton.setText(contacto.getNombre());

			boton.setContentDescription(contacto.getNumero() + "-;-" + contacto.getGroup());

			boton.setTextColor(Color.BLACK);

			boton.setBackground(getResources().getDrawable(R.drawable.dark_button));
		}

		return boton;
	}


	@Override
	protected void onPause() {
		ttsactive = false;
		super.onPause();
	}

	/**
	 * Builds or rebuilds the current view from the saved paging state after an 800 ms sleep on the
	 * main thread. Since onCreate builds nothing, this is where the first view appears.
	 */
	@Override
	protected void onResume() {

		try {
			Log.d(tag, "OnResume");
			Thread.sleep(800);

			if (listType == LISTA_GRANDE) {
				createListaGrande();
			} else if (listType == LISTA_GRID) {
				createGridList(init, times);
			} else if (listType == LISTA_NEW_GRID) {
				createNewGridList(init);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ttsactive = true;
		super.onResume();

	}

	// CREAMOS EL MENÚ OPCIONES
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menucontact, menu);

		return true;
	}


	// IMPLEMENTAMOS LOS EVENTOS DEL MENÚ, cuando el usuario hace click en en cada item
	public boolean onOptionsItemSelected(MenuItem item) {
		// Deleting groups reloads contacts on the main thread and rebuilds the classic grid from
		// index 0 with the current times value, whatever listType is.
		switch (item.getItemId()) {
		case R.id.addgroup:
			createAddContactDialog();
			break;
		case R.id.deletegroups:
			deleteGroups();
			updateContacts();
			createGridList(0, times);

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Reads every contact that has a phone number, sorted by display name, and skips those whose
	 * raw accounts look like SIM storage. Each kept contact gets its thumbnail URI, or the bundled
	 * user drawable when there is none. Stored group names are then appended as extra entries, and
	 * the sorted result replaces contactos.
	 */
	@SuppressWarnings("deprecation")
	private void updateContacts() {

		long time = Calendar.getInstance().getTimeInMillis();

		try {

			Log.d(tag, "time: "+Calendar.getInstance().getTimeInMillis());

			// Filled apart and published whole at the end, so the builders never see a list in
			// the making.
			ArrayList<Contacto> contactos = new ArrayList<Contacto>();

			ContentResolver CR = getContentResolver();
			Cursor cur = CR.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name");

			if (cur.getCount() > 0) {

				while (cur.moveToNext()) {

					Contacto Conta = new Contacto();
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					Log.i(tag, "name contact " + name);
					String photo = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

					// HAS_PHONE_NUMBER is a count-like string, so contacts without numbers are
					// skipped before any per-contact query.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

						Cursor pCur = CR.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

						Cursor cursorpack = CR.query(
								ContactsContract.RawContacts.CONTENT_URI,
								new String[] {ContactsContract.RawContacts.ACCOUNT_NAME,ContactsContract.RawContacts.ACCOUNT_TYPE},
								ContactsContract.RawContacts.CONTACT_ID + " = ?", 
								new String[] { id },
								null);

						while (cursorpack.moveToNext()) {
							// contacts stored on a SIM card are left out
							String tipocuenta = cursorpack.getString(cursorpack.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
							if (tipocuenta != null && (tipocuenta.contains(".sim") || tipocuenta.contains("USIM")))
								simContact = true;
						}
						cursorpack.close();

						if (!simContact) {
							Conta.setId(id);
							Conta.setNombre(name);
							if (photo != null) {
								Conta.setImagen(photo);
							} else {

								Uri  uri = Uri.parse("android.resource://"+ getPackageName()+"/drawable/user");
								Conta.setImagen(uri.toString());

							}
							// Each phone row overwrites the previous number, so a contact with
							// several numbers keeps the last one returned.
							while (pCur.moveToNext()) {
								String numero = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								Conta.setNumero(numero);	
							}
							contactos.add(Conta);
						}
						pCur.close();

					}
					// Must be cleared here because the flag is a field and would otherwise exclude
					// every later contact.
					simContact = false;

				}
			}

			cur.close();

			SharedPreferences prefs = cntx.getSharedPreferences(
					SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);

			// Null when no group was ever stored, in which case no group entries are added.
			Set<String> groupWhats =  prefs.getStringSet("WhatsAppGroup", null);

			if (groupWhats!=null) {
				for (int i=0; i< groupWhats.size(); i++) {
					Log.i(tag, "a\u00ef\u00bf\u00bdado grupo: " + groupWhats.toArray()[i]);
					Contacto cont = new Contacto();
					// Group 1 makes the button builders use the community drawable instead of
					// decoding the image string. Every group gets the same fixed id and number.
					cont.setGroup(1);
					cont.setId("123456789");
					cont.setImagen("comunity");
					cont.setNombre((String) groupWhats.toArray()[i]) ;
					cont.setNumero("+34600000000");
					contactos.add(cont);

				}

			}

			// Sorted before publishing, so readers never see an unsorted list.
			Collections.sort(contactos, new Contacto());
			this.contactos = contactos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// createNewGridList waits on this flag. It is set once the load has ended, also when a query
		// failed, so the new grid then shows what there is.
		finish = true;


		Log.d(tag, "time: " + (Calendar.getInstance().getTimeInMillis() - time));

	}

	/**
	 * Stores an empty set rather than removing the key; commit writes it before the reload that
	 * follows.
	 */
	private void deleteGroups() {

		SharedPreferences prefs = cntx.getSharedPreferences(
				SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putStringSet("WhatsAppGroup", new HashSet<String>() ).commit();

	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);

	}

	/**
	 * Asks for a group name with a dialog that only its buttons can close. Accepting a non-empty
	 * name adds it to the stored set, reloads contacts and rebuilds the classic grid from index 0.
	 * Empty input changes nothing, and a name already stored is kept once.
	 */
	private void createAddContactDialog() {

		// get prompts.xml view
		LayoutInflater li = LayoutInflater.from(cntx);
		View promptsView = li.inflate(R.layout.promts, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				cntx);

		// set promts.xml to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(getString(R.string.accept),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {


				SharedPreferences prefs = cntx.getSharedPreferences(
						SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);
				HashSet<String> groupWhats = new HashSet<String>(prefs.getStringSet("WhatsAppGroup",new HashSet<String>())) ;

				if (userInput.getText().toString().length()>0) {
					groupWhats.add((userInput.getText().toString())) ;
					prefs.edit().putStringSet("WhatsAppGroup",groupWhats).commit();
					updateContacts();
					createGridList(0, times);
				} 

			}
		})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * SimpleAdapter whose new rows are forced to a fixed pixel height.
	 */
	public class Adapter extends SimpleAdapter {

		/**
		 * Row height in pixels, unlike the activity's scale fraction.
		 */
		private int scale;

		public Adapter(final Context context, final List<? extends Map<String, ?>> data, final int resource, final String[] from, final int[] to, final int tamanoimagen) {
			super(context, data, resource, from, to);
			scale = tamanoimagen;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			View row = convertView;

			// For a new row, a fresh view with the wanted height is inflated and bound again, and
			// the view from the first super.getView call is dropped. Recycled rows keep the height
			// they were given.
			if (row == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the parent but without attaching gives the row layout params, so
				// the height can be set on the next line.
				row =  inflater.inflate(R.layout.big_list_element, parent, false); 

				row.getLayoutParams().height = scale;
				view = super.getView(position, row, parent); 

			}

			return view;
		}
	}

	/**
	 * Runs updateContacts off the main thread. It always returns 0 and does nothing on progress or
	 * completion; the finish flag is what tells the UI the load ended.
	 */
	private class ContactTask extends AsyncTask<URL, Integer, Long> {

		@Override
		protected Long doInBackground(URL... urls) {
			long totalSize = 0;
			updateContacts();

			return totalSize;
		}

		protected void onProgressUpdate(Integer... progress) {
		}


		protected void onPostExecute(Long result) {		
		}
	}
	@Override
	public void onFocusChange(View v, final boolean hasFocus) {
	}
	/**
	 * Sends the text to the ttsservice target with mode 0.
	 */
	protected void activatetts(String word, int pitch) {

		try {	
			CommunicationIntent intent = new CommunicationIntent(
					this,
					"ttsservice",
					8000,
					4577
					);
			intent.setParams("text",word);
			intent.setParams("mode",String.valueOf(0));
			intent.sendEvent(cntx);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the current view so the sizes follow the new screen dimensions.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics session start, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Shows a long, vertically centred toast with a custom view. setTextSize here is in sp, so a
	 * normal screen gives 12*1.9 = 22.8 sp.
	 */
	private void createToast(String txt) {
		TextView text = new TextView(this);
		text.setTypeface(tf);
		text.setText(txt);
		text.setBackgroundColor(0xFFBD0000); 
		text.setTextColor(0xFFD3D3D3);
		text.setTextSize(textSize*1.9f);
		text.setPadding(5, 5,5 ,5);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
		toast.setDuration(Toast.LENGTH_LONG);

		toast.setView(text);
		toast.show();
	}
}
