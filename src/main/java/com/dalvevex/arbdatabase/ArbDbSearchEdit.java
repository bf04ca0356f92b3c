/*
 * Turns the text typed into an edit field into one row of a database table, and keeps that row's
 * GUID, name, hold and addition columns as the field's current value. The public field-name
 * strings say which columns to use. getField builds the SELECT list with fixed aliases, and
 * setGUID, checkValue and the list adapters read those aliases back. checkValue resolves text with
 * an exact match on the code and search fields, then an exact name match, then a name substring
 * match; if that fails and isFind is set, it opens a search dialog whose list sets the value when
 * a row is picked. execute must run first, because it stores the connection and the activity that
 * most methods dereference, and setCurrentGuid notifies the OnSetGuid listener on the UI thread
 * unless a suppression flag is pending.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Edit field with a search button; the card and report hooks at the end return null here, so the
 * card link and the add-card menu stay off unless a subclass overrides them.
 */
public class ArbDbSearchEdit extends ArbDbEditBut {
	public ArbDbStyleActivity act;

	/**
	 * Static counter shared by every instance; rawQuery increments it once per query it runs.
	 */
	public static int indexProcessorSelect = 0;
	/**
	 * Set by execute; while it is null, setGUID and checkValue take the clearing path instead of
	 * querying.
	 */
	public ArbDbSQL con=null; // Класс работы с базой
	// Настройки связанные с таблицой.
	public String tableName = "";// имя таблицы базы
	/**
	 * Read back under the alias Number; an empty name drops it from the SELECT list.
	 */
	public String numberField = "Number";// имя поля номера
	/**
	 * Read back as GUID, and it is also the column that setGUID matches in its where clause.
	 */
	public String guidField = "GUID"; // имя поля GUID
	/**
	 * An empty code column skips the whole first search tier of checkValue and the code part of
	 * the dialog filter.
	 */
	public String codeField = "Code";
	public String nameField = "Name";
	/**
	 * When set, it is read as Notes, matched exactly when searching, and shown as a column in the
	 * dialog.
	 */
	public String notesField = "";
	/**
	 * When set, the dialog list sorts by this column first and then by name.
	 */
	public String orderField = "";
	/**
	 * searchField1 to searchField5 are extra columns compared for exact equality, both in
	 * checkValue's code tier and in the dialog filter.
	 */
	public String searchField1 = "";
	public String searchField2 = "";
	public String searchField3 = "";
	public String searchField4 = "";
	public String searchField5 = "";
	/**
	 * When set, it stands in for empty names in the Name alias and counts as an exact-match search
	 * column.
	 */
	public String latinNameField = "";
	/**
	 * Columns copied into currentHold1 to currentHold3 whenever a row is resolved.
	 */
	public String holdField1 = "";
	public String holdField2 = "";
	public String holdField3 = "";
	/**
	 * Columns copied into currentAddition1 and currentAddition2; when set, they also make their
	 * dialog columns visible.
	 */
	public String additionField1 = "";
	public String additionField2 = "";
	/**
	 * Raw SQL condition appended with "and" to every lookup and filter query, and passed to the
	 * row counts.
	 */
	public String whereField = "";

	/**
	 * Controls the "code-" prefix in the displayed text and the code column in the dialog.
	 */
	public boolean isShowCode=true;
	/**
	 * When true, the dialog shows a barcode button.
	 */
	public boolean isBarcodeSearch=false;
	
	/**
	 * Reentrancy guard: clickAfterText runs checkValue only when no earlier run of it is still
	 * inside its try block.
	 */
	private boolean enableCheck = true; // контроль

    /**
     * clickButton does nothing until execute has set this.
     */
    private boolean isExecute = false;

	public boolean isReg = true;
    /**
     * Set by changeEmpty2 when the filtered table has no rows; clickButton then opens the card
     * menu instead of the search dialog.
     */
    private boolean isEmpty = false;

    /**
     * Selects the red search icon in changeEmpty2 and reloadImage.
     */
    public boolean isRedIcon = false;
    /**
     * Box mode: the dialog uses ArbDbBoxAdapter and hides the search input.
     */
    public boolean isShowBox = false; // отображать льстик выбора
    /**
     * With this on and isShowBox off, the first showSearch picks box mode if the row count is at
     * most ArbDbSetting.numberMaxBox.
     */
    public boolean isAutoBox = false; // отображать автоматически
	
	/**
	 * Holds the text last searched by checkValue or setAdapter.
	 */
	public String findLast = "";
	/**
	 * While false, checkValue and setGUID return early when the text and the GUID already agree;
	 * typing sets it and a successful resolve clears it.
	 */
	private boolean isChangeText = false; // изменили текст вручную

    /**
     * At most one search dialog is shown at a time; it is set to null by closeDialog or when a
     * search finds no rows.
     */
    private Dialog dialogSearch;

    /**
     * Filter input inside the dialog; the listeners read it to re-filter the list.
     */
    private ArbDBEditText editSearch;



    /**
     * findHoldList and guidHoldList keep the text and GUID between building the card menu and the
     * open*Menu methods that use them.
     */
    private String findHoldList;
    private String guidHoldList;



	public ArbDbSearchEdit(Context context) {
		super(context);
	}

	public ArbDbSearchEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArbDbSearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the connection and the activity, and makes losing focus run checkValue(true), so text
	 * typed and left unresolved opens the search dialog. It then turns the label into a card link
	 * and calls refresh. textViewID must already be assigned before this call.
	 */
	public void execute(ArbDbStyleActivity act, final ArbDbSQL con,final int idBox) {
		try {
			this.con = con;
			this.act=act;
            isExecute=true;
			setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						try {
							checkValue(true);
						} catch (Exception e) {
							ArbDbGlobal.addError("DB134", e);
						}
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("DB134", e);
		}
        try {
            // The label becomes a bold, clickable card link only when a label exists and at least
            // one card or report hook returns a class; this is also what enables the add-card
            // button.
            boolean isOpen=textViewID != null;
            isOpen=isOpen && isSourceCard();
            if (isOpen) {
                textViewID.setTypeface(textViewID.getTypeface(), Typeface.BOLD);
                textViewID.setOnClickListener(new card_click());
                isEnableAddCard = true;
            }
        } catch (Exception e) {

            // The table name is logged next to the error to identify which field failed.
            ArbDbGlobal.addError("DB184", e);
            ArbDbGlobal.addMes(tableName);
        }

		// Обновим стиль
		refresh();
	}

    /**
     * Checks the hooks in the order card, report, report2, report3 and stops at the first that
     * returns a class.
     */
    private boolean isSourceCard()
    {
        Class<?> card = openCard();
        if (card != null) {
            return true;
        }
        card = openReport();
        if (card != null) {
            return true;
        }

        card = openReport2();
        if (card != null) {
            return true;
        }

        card = openReport3();
        if (card != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs only when the add-card feature is enabled. It counts the filtered rows: zero rows shows
     * the add icon and sets isEmpty, otherwise the normal or red search icon is used. If the count
     * throws, the previous icon and isEmpty stay as they were.
     */
    public void changeEmpty2()
    {
        if (!isEnableAddCard) {return;}
        try {
            isEmpty = (con.getCount(tableName,whereField)==0);

            if (isEmpty) {
                bmpButton = getResources().getDrawable(R.drawable.arb_db_add);
            } else {
                if (isRedIcon) {
                    bmpButton = getResources().getDrawable(R.drawable.arb_db_search_red);
                } else {
                    bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB244", e);
        }
    }

	public void clear(){
		clear(false);
	}

	/**
	 * With onlyDefault set and exactly one row passing whereField, that row is selected instead of
	 * clearing the field; for example, a filter that leaves a single warehouse fills it in
	 * automatically.
	 */
	public void clear(boolean onlyDefault){
		try {
            if (onlyDefault)
            {
                if (con.getCount(tableName,whereField)==1)
                {
                    setGUID(con.getValueGuid(tableName,guidField,whereField),"");
                    return;
                }
            }

			// The GUID is reset last, through setCurrentGuid, so the listener fires only if a row
			// was selected before.
			setTextThread("");
			currentName = "";
			currentHold1 ="";
			currentHold2 ="";
			currentHold3 ="";
			currentAddition1 ="";
			currentAddition2 ="";
			setCurrentGuid("00000000-0000-0000-0000-000000000000","");
		} catch (Exception e) {
			ArbDbGlobal.addError("DB138", e);
		}
	}

	/**
	 * Starts as the all-zero GUID, which every method here treats as "no row selected".
	 */
	private String currentGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Must be assigned before execute for the card link to be set up.
	 */
	public TextView textViewID = null;

	/**
	 * Holds the plain Name column, without the code prefix that the text box shows.
	 */
	public String currentName = "";
	private String currentHold1 = "";
	private String currentHold2 = "";
	private String currentHold3 = "";
	private String currentAddition1 = "";
	private String currentAddition2 = "";
	
	/**
	 * Falls back to the raw typed text when no name has been resolved, so it can return input that
	 * matches no row.
	 */
	public String getName() {
		if (!currentName.equals("")) {
			return currentName;
		}

		return getText().toString();
	}

    private boolean isEnableAddCard = false;
    private boolean isStartAutoBox = true;


	/**
	 * Runs checkValue(false) first, so pending typed text is resolved without opening the dialog;
	 * text that matches nothing is turned red and yields the all-zero GUID.
	 */
	public String getGUID() {
		checkValue(false);
		return currentGuid;
	}

	/**
	 * Each of these getters resolves pending text in the same way before returning its cached
	 * column.
	 */
	public String getHold1() {
		checkValue(false);
		return currentHold1;
	}

	public String getHold2() {
		checkValue(false);
		return currentHold2;
	}

	public String getHold3() {
		checkValue(false);
		return currentHold3;
	}

	public String getAddition1() {
		checkValue(false);
		return currentAddition1;
	}

	public String getAddition2() {
		checkValue(false);
		return currentAddition2;
	}

	/**
	 * Builds a comma-separated SELECT list that aliases each configured column to a fixed name and
	 * skips empty ones. With the defaults it gives "Number as Number , Code as Code , Name as Name
	 * , GUID as GUID", which is what the cursor readers here expect.
	 */
	private String getField() {
		String fName = "";
		try {
			if (!numberField.equals("")) {
				fName += numberField + " as Number ";
			}

			if (!codeField.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += codeField + " as Code ";
			}
			
			if (!nameField.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

                // Only the Name alias changes; the name searches in checkValue still test
                // nameField itself.
                if (latinNameField.equals(""))
                {
                    fName += nameField + " as Name ";
                }
                else
                {
                    // Пустое название заменяем латинским
                    fName +=  " Case " + nameField +
                            "     When '' then "+latinNameField+
                            "     else "+nameField+" end as Name ";
                }
			}

			if (!notesField.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += notesField + " as Notes ";
			}
			
			if (!guidField.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += guidField + " as GUID ";
			}

			if (!holdField1.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += holdField1 + " as Hold1 ";
			}

			if (!holdField2.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += holdField2 + " as Hold2 ";
			}

			if (!holdField3.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += holdField3 + " as Hold3 ";
			}

			if (!additionField1.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += additionField1 + " as Addition1 ";
			}

			if (!additionField2.equals("")) {
				if (!fName.equals("")) {
					fName += " , ";
				}

				fName += additionField2 + " as Addition2 ";
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB139", e);
		}
		return fName;
	}

	/**
	 * Posts setText to the UI thread and returns at once, so getText right after this call may
	 * still show the old text; act must already be set by execute.
	 */
	public void setTextThread(final String text) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				setText(text);
			}
		});
	}
	
	/**
	 * Posts the colour change to the UI thread in the same way.
	 */
	public void setTextColorThread(final int color) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				setTextColor(color);
			}
		});
	}
	
	/**
	 * Skips the update when the text already matches, which avoids needless text-change callbacks;
	 * exceptions are ignored.
	 */
	public void setTextCheck(String str) {
		try {
			if (!getText().toString().equals(str)) {
				setTextThread(str);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Clears a pending suppression first, so the listener does fire for this change.
	 */
	public void setGUID(final String guid) {
        restartEnableEventFalse(1);
        setGUID(guid,"");
	}

    /**
     * Raises the suppression flag, so the callback posted by setCurrentGuid consumes the flag and
     * skips the listener. The Handler is created on the calling thread, and a 100 ms timer lowers
     * the flag if no change consumes it.
     */
    public void setGUIDNotEvent(final String guid) {
        setEnableEventFalse();
        setGUID(guid,"");
    }

    /**
     * Every query in this class goes through here so that the static counter is kept.
     */
    public ArbDbCursor rawQuery(String SQL) throws Exception
    {
        indexProcessorSelect++;
        return con.rawQuery(SQL);
    }

	/**
	 * Loads the row with the given GUID and shows it. A null, empty or all-zero GUID, a missing
	 * connection or an empty table name clears the field with black text. Anything other than
	 * exactly one matching row clears it and turns the text red, and find is handed on to the
	 * listener in both cases.
	 */
	public void setGUID(final String guid, final String find) {
		String str = getText().toString().trim();

		if (!isChangeText) {
			// остаемся пустыми
			if (currentGuid.equals("00000000-0000-0000-0000-000000000000")
					&& currentGuid.equals(guid) && str.equals("")) {
				return;
			}

			// значение уже установлено
			if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")
					&& currentGuid.equals(guid) && !str.equals("")) {
				return;
			}
		}

		// Reached only when the early returns did not apply, that is when the text was edited or
		// the GUID differs.
		if (con == null || guid == null || tableName.equals("")
				|| guid.equals("")
				|| guid.equals("00000000-0000-0000-0000-000000000000")) {

			// очистка
			currentName = "";
			currentHold1 ="";
			currentHold2 ="";
			currentHold3 ="";
			currentAddition1 ="";
			currentAddition2 ="";
			setCurrentGuid("00000000-0000-0000-0000-000000000000",find);
			setTextThread("");
			setTextColorThread(Color.BLACK);
			return;
		}

		ArbDbCursor cursor=null;
		String sql = "";
		try {
			String fName = getField();

			// где 1 ---------------------------------

			// код

			sql = " SELECT " + fName + " from " + tableName;

			// ЕСЛИ ГУИД ПРИСУТСТВУЕТ
			sql += " where (" + guidField + " = '" + guid.replace("'", "''") + "')";

			// The configured filter also applies here, so a GUID outside it counts as not found.
			if (!whereField.equals("")) {
				sql += " and " + whereField;
			}
			
			cursor = rawQuery(sql);
			int r = cursor.getCountRow();
			boolean result = false;

			// где 1
			cursor.moveToFirst();
			// Both zero rows and duplicate rows (r != 1) fall through to the not-found branch.
			if (cursor.isAfterLast() || r != 1) {
			} else {

				String name = "";
				String mCode = "";

				// Display text example: code "A12" and name "Steel" give "A12-Steel"; an empty
				// code or isShowCode false gives just "Steel".
				if(!codeField.equals("") && isShowCode){
					mCode = cursor.getStr("Code");
				}

				if (!mCode.equals("")) {
					name = mCode + "-" + cursor.getStr("Name");
				} else {
					name = cursor.getStr("Name");
				}

				currentName = cursor.getStr("Name");

				if(!holdField1.equals("")){
					// Доп реквизит 1
					currentHold1 = cursor.getStr("Hold1");
				}

				if(!holdField2.equals("")){
					// Доп реквизит 2
					currentHold2 = cursor.getStr("Hold2");
				}

				if(!holdField3.equals("")){
					// Доп реквизит 3
					currentHold3 = cursor.getStr("Hold3");
				}

				if(!additionField1.equals("")){
					// Доп реквизит 1
					currentAddition1 = cursor.getStr("Addition1");
				}

				if(!additionField2.equals("")){
					// Доп реквизит 2
					currentAddition2 = cursor.getStr("Addition2");
				}

				// Гуид
				setCurrentGuid(cursor.getGuid("GUID"),find);

				// если текст разный, то изменим
				setTextCheck(name);
				// Clearing the edited flag stops later getters from searching again.
				isChangeText = false;

				result = true;

			}

			// ---------------------------------

			// если нет результата, то покараснеем
			if (!result) {
				{
					currentName ="";
					currentHold1 ="";
					currentHold2 ="";
					currentHold3 ="";
					currentAddition1 ="";
					currentAddition2 ="";

					// The GUID is cleared, but find is still passed on so the listener receives
					// the text that failed.
					setCurrentGuid("00000000-0000-0000-0000-000000000000",find);
					setTextThread("");
					setTextColorThread(Color.RED);
				}

			} else {
				// если позитивчик то на черненький
				setTextColorThread(Color.BLACK);
			}
		} catch (Exception e) {
			// The SQL text is logged with the error.
			ArbDbGlobal.addError("DB006", e);
			ArbDbGlobal.addMes(sql);
		} finally {
			if(cursor!=null){
				try {
					cursor.close();
				} catch (Exception e) {
					ArbDbGlobal.addError("DB006", e);
					ArbDbGlobal.addMes(sql);
				}
			}
		}

	}

	// проверка текста
	public void checkValue(boolean isFind) {
		// Resolves the typed text in up to three queries and stops at the first that returns
		// exactly one row: exact code, search-field or "code-name" match; then exact name; then
		// name substring. For example, "Ste" with rows Steel and Stem fails all three tiers (two
		// substring hits) and, with isFind, opens the dialog prefilled with "Ste".
		try {
			String valueStr = getText().toString().trim();


			// When the text was not edited, an empty field with no GUID or a filled field with a
			// GUID is taken as already consistent.
			if (!isChangeText)
			{
				// остаемся пустыми
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000")
						&& valueStr.equals("")) {
					return;
				}

				// значение уже установлено
				if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")
						&& !valueStr.equals("")) {
					return;
				}
			}

			findLast = valueStr;

			// Empty text clears the cached values and the GUID but leaves the text itself
			// untouched.
			if (con == null || tableName.equals("") || valueStr.equals("")) {

				// очистка
				currentName = "";
				currentHold1 ="";
				currentHold2 ="";
				currentHold3 ="";
				currentAddition1 ="";
				currentAddition2 ="";
				setCurrentGuid("00000000-0000-0000-0000-000000000000","");
				setTextColorThread(Color.BLACK);
				return;
			}

			String fName = getField();
			// Single quotes are doubled so that the value stays inside the SQL string literals.
			String sqlValue = valueStr.replace("'", "''");


			
			ArbDbCursor cursor=null;
			boolean result = false;
			// поиск по коду
			int r = 0;
			try {
				// где 1 ---------------------------------
				if (!codeField.equals("")) {
					// код
					String sql = " SELECT " + fName + " from " + tableName;
					// The first tier runs only when a code column is configured; otherwise cursor
					// stays null and r is 0.
					sql += " where ((" + codeField + " = '" + sqlValue + "')";

					if (!searchField1.equals("")) {
						sql += " or (" + searchField1 + " = '" + sqlValue + "')";
					}

					if (!searchField2.equals("")) {
						sql += " or (" + searchField2 + " = '" + sqlValue + "')";
					}

					if (!searchField3.equals("")) {
						sql += " or (" + searchField3 + " = '" + sqlValue + "')";
					}

					if (!searchField4.equals("")) {
						sql += " or (" + searchField4 + " = '" + sqlValue + "')";
					}

					if (!searchField5.equals("")) {
						sql += " or (" + searchField5 + " = '" + sqlValue + "')";
					}


					if (!latinNameField.equals("")) {
						sql += " or (" + latinNameField + " = '" + sqlValue + "')";
					}

					if (!notesField.equals("")) {
						sql += " or (" + notesField + " = '" + sqlValue + "')";
					}


					// sumFieldString builds the code-'-'-name expression for this connection, so a
					// display text such as "A12-Steel" resolves back to its own row.
					sql += " or (" + con.sumFieldString(codeField,"'-'",nameField) + " = '" + sqlValue + "')) ";

					if (!whereField.equals("")) {
						sql += " and " + whereField;
					}

					cursor = rawQuery(sql);
					r = cursor.getCountRow();
				} else {
					r = 0;
				}


				// где 1
				if (cursor != null) {
					cursor.moveToFirst();
				}
				// The cursor is null when the code tier was skipped.
				if (cursor == null || cursor.isAfterLast() || r != 1) {
				} else {

					String name = "";
					String mCode = "";

					if(!codeField.equals("") && isShowCode){
						mCode = cursor.getStr("Code");
					}

					if (!mCode.equals("")) {
						name = mCode + "-" + cursor.getStr("Name");
					} else {
						name = cursor.getStr("Name");
					}
					currentName = cursor.getStr("Name");

					if(!holdField1.equals("")){
						// Доп реквизит 1
						currentHold1 = cursor.getStr("Hold1");
					}

					if(!holdField2.equals("")){
						// Доп реквизит 2
						currentHold2 = cursor.getStr("Hold2");
					}

					if(!holdField3.equals("")){
						// Доп реквизит 3
						currentHold3 = cursor.getStr("Hold3");
					}

					if(!additionField1.equals("")){
						// Доп реквизит 1
						currentAddition1 = cursor.getStr("Addition1");
					}

					if(!additionField2.equals("")){
						// Доп реквизит 2
						currentAddition2 = cursor.getStr("Addition2");
					}

					// The typed text is passed as find to the listener.
					setCurrentGuid(cursor.getGuid("GUID"),valueStr);

					// если текст разный, то изменим
					setTextCheck(name);
					isChangeText = false;

					result = true;

				}
				// ---------------------------------
			}finally {
				// Closing and nulling the cursor here keeps the later tiers from reusing or
				// closing it twice.
				if(cursor!=null){
					cursor.close();
					cursor = null;
				}
			}


			// Second tier: exact match on the name column.
			if (!result) {

				// поиск по наименованию
				String sql = " SELECT " + fName + " from " + tableName;
				sql += " where (" + nameField + " = '" + sqlValue + "')";

				if (!whereField.equals("")) {
					sql += " and " + whereField;
				}

				try {

					cursor = rawQuery(sql);
					r = cursor.getCountRow();

					// где 2
					cursor.moveToFirst();
					if (cursor.isAfterLast() || r != 1) {

					} else {
						String name = "";
						String mCode = "";

						if(!codeField.equals("") && isShowCode){
							mCode = cursor.getStr("Code");
						}

						if (!mCode.equals("")) {
							name = mCode + "-" + cursor.getStr("Name");
						} else {
							name = cursor.getStr("Name");
						}
						currentName = cursor.getStr("Name");
						if(!holdField1.equals("")){
							// Доп реквизит 1
							currentHold1 = cursor.getStr("Hold1");
						}

						if(!holdField2.equals("")){
							// Доп реквизит 2
							currentHold2 = cursor.getStr("Hold2");
						}

						if(!holdField3.equals("")){
							// Доп реквизит 3
							currentHold3 = cursor.getStr("Hold3");
						}

						if(!additionField1.equals("")){
							// Доп реквизит 1
							currentAddition1 = cursor.getStr("Addition1");
						}

						if(!additionField2.equals("")){
							// Доп реквизит 2
							currentAddition2 = cursor.getStr("Addition2");
						}

						setCurrentGuid(cursor.getGuid("GUID"),valueStr);
						// если текст разный, то изменим
						setTextCheck(name);
						isChangeText = false;
						result = true;
					}

					// ---------------------------------
				}finally {
					if(cursor!=null){
						cursor.close();
						cursor = null;
					}
				}
			}

			// Third tier: substring match on the name; it succeeds only when exactly one name
			// contains the text.
			if (!result) {

				// поиск по наименованию
				String sql = " SELECT " + fName + " from " + tableName;
				sql += " where (" + nameField + " LIKE '%" + sqlValue + "%')";

				if (!whereField.equals("")) {
					sql += " and " + whereField;
				}
				// общий вопрос --------------------
				try{
					cursor = rawQuery(sql);
					r = cursor.getCountRow();


					// где 3
					cursor.moveToFirst();
					if (cursor.isAfterLast() || r != 1) {
					} else {
						String name = "";
						String mCode = "";

						if(!codeField.equals("") && isShowCode){
							mCode = cursor.getStr("Code");
						}

						if (!mCode.equals("")) {
							name = mCode + "-" + cursor.getStr("Name");
						} else {
							name = cursor.getStr("Name");
						}
						currentName = cursor.getStr("Name");
						if(!holdField1.equals("")){
							// Доп реквизит 1
							currentHold1 = cursor.getStr("Hold1");
						}

						if(!holdField2.equals("")){
							// Доп реквизит 2
							currentHold2 = cursor.getStr("Hold2");
						}

						if(!holdField3.equals("")){
							// Доп реквизит 3
							currentHold3 = cursor.getStr("Hold3");
						}


						if(!additionField1.equals("")){
							// Доп реквизит 1
							currentAddition1 = cursor.getStr("Addition1");
						}

						if(!additionField2.equals("")){
							// Доп реквизит 2
							currentAddition2 = cursor.getStr("Addition2");
						}

						setCurrentGuid(cursor.getGuid("GUID"),valueStr);

						// если текст разный, то изменим
						setTextCheck(name);
						isChangeText = false;
						result = true;
					}
					// ---------------------------------
				} finally {
					if (cursor!=null)
					{
						cursor.close();
					}
				}
			}

			// With isFind, the dialog is opened through the UI thread for the user to pick a row.
			// Otherwise the text is kept in red and the GUID is cleared, which is what the getters
			// get because they pass false.
			if (!result) {
				if (isFind) {
					showSearchThread(valueStr);
					setTextColorThread(Color.BLACK);
				} else {
					currentName ="";
					currentHold1 ="";
					currentHold2 ="";
					currentHold3 ="";
					currentAddition1 ="";
					currentAddition2 ="";
					setCurrentGuid("00000000-0000-0000-0000-000000000000",valueStr);
					setTextThread(valueStr);
					setTextColorThread(Color.RED);
				}
			} else {
				setTextColorThread(Color.BLACK);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("DB194", e);
		}
	}

	// нажали кнопку
	public boolean clickButton(String guid,String find) {
		// When the filtered table is empty, the button opens the card menu for adding a row
		// instead of a search that would find nothing.
		if (isEmpty) {
			openCard(null, guid, find);
			return true;
		}
		return showSearch(find);
	}

    /**
     * Returns without a menu if every hook returns null. Otherwise it adds an item label for each
     * hook that returns a class and keeps guid and find for the open*Menu methods.
     */
    private void openCard(View view,String guid,String find) {
        try {
            Class<?> card = openCard();
            Class<?> report = openReport();
            Class<?> report2 = openReport2();
            Class<?> report3 = openReport3();

            if (card == null && report ==null&& report2==null&& report3==null) {
                return;
            }



            guidHoldList = guid;
            findHoldList = find;



            ArbDbMenuCards menu = new ArbDbMenuCards();

            if (card != null) {
                menu.cardName = getCardText();
            }
            if (report != null) {
                menu.cardReport = getReportText();
            }
            if (report2 != null) {
                menu.cardReport2 = getReport2Text();
            }
            if (report3 != null) {
                menu.cardReport3 = getReport3Text();
            }

            menu.excute(act, view, this);



        } catch (Exception e) {
            ArbDbGlobal.addError("DB140", e);
        }
    }

    /**
     * guidHoldList must have been set by openCard or card_dialog_click first. When it equals the
     * fixed value below, the card opens with the all-zero GUID and no text.
     */
    public void openCardMenu() {
        // выставил базовое значение
        if (guidHoldList.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492")) {
            openCard("00000000-0000-0000-0000-000000000000", "", openCard());
        } else {
            openCard(guidHoldList, findHoldList, openCard());
        }
    }

    public void openReportMenu() {
            openCard(guidHoldList, findHoldList, openReport());
    }

    public void openReport2Menu() {
        openCard(guidHoldList, findHoldList, openReport2());
    }
    public void openReport3Menu() {
        openCard(guidHoldList, findHoldList, openReport3());
    }

	/**
	 * Starts the activity with a "Name" extra carrying find when the GUID is all zeros or empty,
	 * and with a "GUID" extra otherwise.
	 */
	private void openCard2(String guid,String find, Class<?> cls)
    {
        if (cls == null) {
            return;
        }
        try {
            ArbDbGlobal.addMes("openCard:"+guid);
            ArbDbGlobal.addMes("openCard:"+find);
            Intent intent = new Intent(act, cls);

            if (guid.equals("00000000-0000-0000-0000-000000000000")|guid.equals(""))
            {
                intent.putExtra("Name", find);
            }
            else
            {
                intent.putExtra("GUID", guid);
            }

            act.startActivity(intent);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB140", e);
        }
    }

    /**
     * On SQLite2 it opens the activity directly. Otherwise it shows a progress dialog, checks the
     * connection on a background thread, and then posts the activity start to the UI thread. A
     * failed check shows a message instead, and the progress dialog is cancelled in finally in
     * every case.
     */
    public void openCard(final String guid,final String find, final Class<?> cls) {
        if (cls == null) {
            return;
        }

        try {

            if(ArbDbGlobal.getTypeCon()== ArbSQLClass.TypeSQL.SQLite2){
                openCard2(guid,find,cls);
            }else {
                final ProgressDialog d = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
                new Thread() {
                    public void run() {
                        try {

                            if (!(ArbDbGlobal.isCheckConnect(act))) {
                                ArbDbGlobal.showMes(R.string.meg_error_connecting_database);
                                return;
                            }
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        openCard2(guid,find, cls);
                                    } catch (Exception e) {
                                        ArbDbGlobal.addError("DB008", e);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            ArbDbGlobal.addError("DB008", e);
                        } finally {
                            // Закрываем диалог
                            d.cancel();
                        }
                    }
                }.start();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("DB008", e);
        }
        return;
    }

	/**
	 * Lets checkValue, which may run off the UI thread, open the dialog on the UI thread.
	 */
	public void showSearchThread(final String code) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				showSearch(code);
			}
		});
	}
	
	// поиск данных в диалоге
	public boolean showSearch(String code) {
		// Returns false without a dialog when the field is not focusable, is read-only, or already
		// shows a dialog. Otherwise it returns true, even when no rows were found or an exception
		// was logged.
		try {
			// если недоступно, то выйдем
			if (!isFocusable()) {
				return false;
			}
			
			if (isReadOnly) {
				return false;
			}
			// Уже отображен diolog то выйдем
			if ((dialogSearch != null) && dialogSearch.isShowing()){
				return false;
			}

			// Вычисляем ящик или пиканж
			if (!isShowBox&&isAutoBox&&isStartAutoBox)
			{
				// The box decision is made only once per instance because isStartAutoBox is then
				// cleared.
				isShowBox = (con.getCount(tableName,whereField)<=ArbDbSetting.numberMaxBox);
				isStartAutoBox=false;
			}


			dialogSearch = new Dialog(act);
			// Не показывать заголовок окна
			dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSearch.setContentView(R.layout.arb_db_search_table);

			ArbDbGlobal.setLayoutLang(dialogSearch, R.id.layout_main);

			// Стиль формы
			ArbDbGlobal.setColorLayout(null,dialogSearch,R.id.layout_main,true);

			// Если отображается ящик
			if (isShowBox)
			{
				// Box mode hides the search inputs and drops the code, so the full list is shown.
				dialogSearch.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
				code ="";
			}

			// Поиск по штрихкоду
			if (isBarcodeSearch)
			{
				ImageView imageButton = (ImageView)dialogSearch.findViewById(R.id.imageBarcode);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(new barcode_click());
			}

			// Без кода скрываем колонку кода
			if (!isShowCode) {
				dialogSearch.findViewById(R.id.textArbCode).setVisibility(View.GONE);
			}

			if (!additionField1.equals("")) {
				dialogSearch.findViewById(R.id.textArbAddition1).setVisibility(View.VISIBLE);
			}

			if (!additionField2.equals("")) {
				dialogSearch.findViewById(R.id.textArbAddition2).setVisibility(View.VISIBLE);
			}

			if (!notesField.equals("")) {
				dialogSearch.findViewById(R.id.textArbNotes).setVisibility(View.VISIBLE);
			}

			// окно редактирования
			editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
			// The IME search action re-filters the list.
			editSearch.setOnEditorActionListener(new edit_search());


			// Окно новый
			editSearch.setText(code);
			ImageView imageAdd = (ImageView) dialogSearch.findViewById(R.id.imageAdd);
			imageAdd.setOnClickListener(new card_dialog_click());
			if (isEnableAddCard) {
				imageAdd.setVisibility(View.VISIBLE);

			}


			
			// Поехали для запросика
			editSearch.addTextChangedListener(new TextWatcher() {
				// The list re-filters on every keystroke only for SQLite2 and MSSQL; other
				// connection types re-filter only on the IME search action.
				public void afterTextChanged(Editable s) {
					// Marks the text as edited, so the next checkValue or setGUID does not take
					// the early return.
					isChangeText = true;

					if (con.typeSQL== ArbSQLClass.TypeSQL.SQLite2||con.typeSQL== ArbSQLClass.TypeSQL.MSSQL) {
						searchEdit();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					isChangeText = true;
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
            dialogSearch.setCanceledOnTouchOutside(true);

            // The list is filled before the dialog is shown, because the row count decides whether
            // it is shown at all.
            int rows = setAdapter(code);

            dialogSearch.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    act.hideKeyboard();
                }
            });

            // With no rows, a message is shown and the dialog is dropped, so dialogSearch stays
            // null.
            if (rows>0)
            {
                dialogSearch.show();
            }
            else
            {
                ArbDbGlobal.showMes(R.string.meg_no_details);

                dialogSearch.dismiss();
                dialogSearch=null;
            }
		} catch (Exception e) {
			ArbDbGlobal.addError("DB159", e);
		}

		return true;
	}

	/**
	 * Resolves the typed text first, so the card menu gets the current GUID and not a stale one.
	 */
	private class card_click implements View.OnClickListener {

		public void onClick(View view) {
			try {
                checkValue(false);
                // currentGuid is read directly here, because checkValue has just updated it.
                openCard(view,currentGuid, getText().toString());
			} catch (Exception e) {
				ArbDbGlobal.addError("DB117", e);
			}
		}
	}

	/**
	 * Always passes the all-zero GUID with the dialog text, so openCard2 sends it as a "Name"
	 * extra rather than opening an existing row.
	 */
	private class card_dialog_click implements View.OnClickListener {
		public void onClick(View view) {

			try {


				// только вызываем меню
                guidHoldList = "00000000-0000-0000-0000-000000000000";
                findHoldList =     editSearch.getText().toString();

                openCardMenu();

			} catch (Exception e) {
				ArbDbGlobal.addError("DB117", e);
			}
		}
	}

	/**
	 * Handles only the search action and consumes it; other actions go to the default handling.
	 */
	private class edit_search implements OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchEdit()) {
					// Скроем клаву
					act.hideKeyboard();
				}

				return true;
			}
			return false;
		}
	}

	/**
	 * Calls ArbDbGlobal.openBarcode with the activity and the number 10.
	 */
	private class barcode_click implements OnClickListener {
		public void onClick(View view) {
			try {

				ArbDbGlobal.openBarcode(act, 10);

			} catch (Exception e) {
				ArbDbGlobal.addError("DB200", e);
			}
		}
	}
	
	/**
	 * Re-filters from the dialog text and always returns true, so the keyboard is always hidden
	 * after a search action.
	 */
	private boolean searchEdit() {
		setAdapter(editSearch.getText().toString());
		return true;
	}
	
	/**
	 * A blank filter returns only the configured where clause, or an empty string. Otherwise it
	 * ORs name and uppercased-name substring matches, exact matches on the search, latin, notes
	 * and code columns, and a space-split name clause, and wraps them all in parentheses before
	 * adding whereField. For example, "st" gives " where ( (Name LIKE '%st%') or (UPPER(Name) LIKE
	 * '%ST%') ... ) and <whereField>".
	 */
	public String getWhereAdapter(String FilterText){
		try{

			if (FilterText.trim().equals("")) {
				if (!whereField.equals("")) {
					return " where " + whereField;
				} else {
					return "";
				}
			}

			String filterSql = FilterText.replace("'", "''");

			// Строка фильтрации
			String sqlSearch = "";

			// ЕСЛИ ЕСТЬ ПРОБЕЛ ТО НАЧАНЧИМ С ПОИСКА ПОЛНОГО
			sqlSearch += " (" + nameField + " LIKE '%" + filterSql + "%') ";

			// The uppercased filter against UPPER of the column gives a case-insensitive match
			// where plain LIKE is case-sensitive.
			sqlSearch += " or (UPPER(" + nameField + ") LIKE '%" + filterSql.toUpperCase() + "%') ";

			if (!searchField1.equals("")) {
				sqlSearch += " or (" + searchField1 + " = '" + filterSql + "')";
			}

			if (!searchField2.equals("")) {
				sqlSearch += " or (" + searchField2 + " = '" + filterSql + "')";
			}

			if (!searchField3.equals("")) {
				sqlSearch += " or (" + searchField3 + " = '" + filterSql + "')";
			}

			if (!searchField4.equals("")) {
				sqlSearch += " or (" + searchField4 + " = '" + filterSql + "')";
			}

			if (!searchField5.equals("")) {
				sqlSearch += " or (" + searchField5 + " = '" + filterSql + "')";
			}


			if (!latinNameField.equals("")) {
				sqlSearch += " or (" + latinNameField + " = '" + filterSql + "')";
			}


			if (!notesField.equals("")) {
				sqlSearch += " or (" + notesField + " = '" + filterSql + "')";
			}

			// Exact code and "code-name" matches, mirroring the first tier of checkValue.
			if (!codeField.equals("")) {
				sqlSearch += " or (" + codeField + " = '" + filterSql + "') ";
				sqlSearch += " or (" + con.sumFieldString(codeField,"'-'",nameField)
						+ " = '" + filterSql + "') ";
			}

			// -----------------

			// если мы нашли пробел то тогда разбиваем текст

			String decodeSearch = ArbDbGlobal.getDecodeSearchSpace(nameField,FilterText);

			// The extra clause is added only when ArbDbGlobal returns one for this text.
			if (!decodeSearch.equals("")) {
				sqlSearch += " or (" + decodeSearch + ") ";
			}


			// ------------------

			sqlSearch = " where ( " + sqlSearch + " ) ";

			// The wrapping parentheses make whereField restrict every alternative, not just the
			// last OR term.
			if (!whereField.equals("")) {
				sqlSearch += " and " + whereField;
			}

			return sqlSearch;
		}catch (Exception e) {
			ArbDbGlobal.addError("DB142", e);
		}
		return "";
	}
	
	/**
	 * Needs dialogSearch to exist. It builds the filtered, sorted query, binds a box or edit
	 * adapter to the list, makes a row pick copy that row into the field and close the dialog, and
	 * returns the row count. Any exception shows a toast and returns 0, which showSearch treats as
	 * no rows.
	 */
	public int setAdapter(String text){
		try {
			findLast = text;



			// Получаем поля таблицы

			String sql = " SELECT " + getField() + " from " + tableName;
			
			
			
			// Получим данные для вставки
			sql += getWhereAdapter(text);
			
			// Сотрировать
			if (orderField.equals("")) {
				// Without orderField the list is sorted by name only.
				sql += " order by " + nameField;
			} else {
				sql += " order by "+orderField+", "+nameField;
			}
			

		
		
			ArbDbAdapter adapter =null;
			if (isShowBox)
			{
				adapter = getBoxAdapter(dialogSearch,con,sql);
			}
			else
			{
				adapter = getEditAdapte(dialogSearch,con,sql);
			}
			
			ListView lvSearch = ((ListView) dialogSearch.findViewById(R.id.listArbSearch));
			lvSearch.setAdapter(adapter);
			
			lvSearch.setClickable(true);
			lvSearch.setCacheColorHint(0);
			
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				public void onSetRow(ArbDbClass.ArRow row) {

						
						
						// Display text: "code-name" when both are set; the code alone when the
						// name is empty, for example "A12"; otherwise the name.
						String mText = row.name;

						
						if ((!row.code.equals("") && !mText.equals(""))&&isShowCode) {
							mText = row.code + "-" + mText;
						} else {
							if (!row.code.equals("")&&isShowCode) {
								mText = row.code;
							}
						}
						
						// Установим текст
						isChangeText = false;
						// The cached columns are filled before setCurrentGuid, so the listener
						// sees values that match the new GUID.
						currentName = row.name;
						currentHold1 = row.hold1;
						currentHold2 = row.hold2;
						currentHold3 = row.hold3;
						currentAddition1 = row.addition1;
						currentAddition2 = row.addition2;
						setCurrentGuid(row.guid,"");
						
						isChangeText = false;
						// если текст разный, то изменим
						setTextCheck(mText);
						
						// закрываем
						dialogSearch.dismiss();
					}
					
				});
			
			
			// showSearch uses this count to decide whether to show the dialog.
			return adapter.rowCount;
		} catch (Exception e) {
			Toast.makeText(act, " Error " + tableName + codeField + " "+e.getMessage(), Toast.LENGTH_LONG).show();
			return 0;
		}
	}

    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,ArbDbSQL con,String sql){
        ArbDbBoxAdapter adapter = new ArbDbBoxAdapter();
        // Built from the same SQL, with box-specific options from ArbDbSetting.
        adapter.execute(null, dialog, con, sql, isShowCode, "", nameField, -1, ArbDbSetting.isShowImageCard);
        return adapter;
    }

    public ArbDbEditAdapter getEditAdapte(Dialog dialog,ArbDbSQL con,String sql)
    {
        return new ArbDbEditAdapter(dialog, con, sql, isShowCode,isRight1);
    }

    /**
     * Listener set by callers; setCurrentGuid calls it only when the GUID actually changes.
     */
    public OnSetGuid mOnSetGuid;
    public void setOnSetGuid(OnSetGuid mOnSetGuid) {
        this.mOnSetGuid = mOnSetGuid;
    }

    public interface OnSetGuid {
        void onSetGuid(String guid,String find);
    }

    /**
     * Does nothing when the GUID is unchanged. Otherwise it stores the GUID and posts the listener
     * call to the UI thread, where a pending suppression is checked and consumed at run time; for
     * example, after setGUIDNotEvent("X"), the posted run sees the flag, clears it, and skips the
     * listener.
     */
    public void setCurrentGuid(final String mGuid,final String find)
    {
        try {
            if (!currentGuid.equals(mGuid))
            {
                currentGuid=mGuid;

                // Если учть изменения то.
                if (mOnSetGuid != null)
                {
                    act.runOnUiThread(new Runnable() {
                        public void run() {


                            if (restartEnableEventFalse(0)) {
                                return;
                            }

                            mOnSetGuid.onSetGuid(mGuid,find);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB195", e);
        }
    }


    /**
     * Keeps an icon that is already set; setColorUsers sets bmpButton to null first to force the
     * red icon.
     */
    public void reloadImage()
    {
        if(bmpButton!=null)
        {
            return;
        }

        if (isRedIcon)
        {
            bmpButton = getResources().getDrawable(R.drawable.arb_db_search_red);
        }
        else
        {
            bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
        }
    }

	/**
	 * Ignored until execute has run; the trimmed text goes in as the search text.
	 */
	@Override
	public void clickButton() {
		try {
            if (!isExecute) {return;}
			clickButton(currentGuid, getText().toString().trim());
			setTextColorThread(Color.BLACK);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB143", e);
		}
	}

	/**
	 * Every text change marks the field as edited. A newline ends the input: the text is trimmed
	 * and checked with isFind, so unresolved text opens the dialog.
	 */
	@Override
	public void clickAfterText() {
		try {
			isChangeText = true;

			// Возник конец
			if (getText().toString().contains("\n")) {
				if (enableCheck) {
					enableCheck = false;
					try {
						// уберём перевод строки
						setTextThread(getText().toString().trim());
						// проверка введенного значения
						checkValue(true);
					} finally {
						enableCheck = true;
					}
				}
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("DB143", e);
		}
	}
	
	/**
	 * Safe to call when no dialog exists; it also sets the field to null, so showSearch can open a
	 * new one.
	 */
	public void closeDialog(){
		try{
			if (dialogSearch==null) {return;}
	
			dialogSearch.dismiss();
			dialogSearch=null;
		}catch (Exception e) {
			ArbDbGlobal.addError("DB200", e);
		}
	}
	
	/**
	 * Goes through getGUID, so pending typed text is resolved before the check.
	 */
	public boolean isClear()
	{
		if (getGUID().equals("00000000-0000-0000-0000-000000000000"))
		{
			return true;
		}
		return false;
	}

//########################################### #контроль события#

    private boolean isEnableEvent = true;
    public boolean isMesEnableEvent = false;



    /**
     * Returns true only when it found the suppression flag set and cleared it, which tells
     * setCurrentGuid to skip that one notification.
     */
    private boolean restartEnableEventFalse(int index) {
		if (!isEnableEvent) {
            isEnableEvent = true;

            if (isMesEnableEvent)
            {
                ArbDbGlobal.addMes("isEnableEvent: True" + Integer.toString(index));
            }

			return true;
		}
		return false;
	}

	/**
	 * Does nothing if suppression is already pending; otherwise it sets the flag and schedules its
	 * reset after 100 ms, and any exception, such as creating a Handler on a thread without a
	 * looper, is ignored.
	 */
	private void setEnableEventFalse() {
        try {

            if (!isEnableEvent) {
                return;
            }


            isEnableEvent = false;

            if (isMesEnableEvent) {
                ArbDbGlobal.addMes("isEnableEvent: False1");
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    restartEnableEventFalse(2);
                }
            }, 100);

        } catch (Exception e) {

        }

	}

//------------------------------------------------------------------------------


    public void setColorUsers()
    {
        // Switches to the red icon and forces reloadImage to replace the current one.
        isRedIcon=true;

        ArbDbGlobal.addMes("setColorUsers: "+tableName);

        bmpButton=null;
        isReg=false;
        reloadImage();
    }



    /**
     * The label hooks return empty strings here; openCard uses them as menu item text for the
     * hooks that return a class.
     */
    public String getCardText()
    {
        return "";
    }

    public String getReport2Text()
    {
        return "";
    }    public String getReport3Text()
    {
        return "";
    }
    public String getReportText()
    {
        return "";
    }

    /**
     * Card and report hooks return null here, which keeps the card link, the add icon and the card
     * menu off.
     */
    public Class<?> openCard()
    {
        return null;
    }


    public Class<?> openReport()
    {
        return null;
    }

    public Class<?> openReport2()
    {
        return null;
    }

    public Class<?> openReport3()
    {
        return null;
    }
}
