/*
 * Builds one multi-line text field of a dynamic form and keeps the backing Field value, the Form
 * and the shared FormFragment maps in step with what the user types. The constructor finds the
 * field by alias and registers a validation label and the layout under that alias in
 * FormFragment's static maps. It then works in one of two modes. In plain mode each edit is stored
 * as trimmed text and validated at once. In the "isMultiple" mode each edit becomes a Comment in a
 * list stored as JSON, and saved comments are shown as read-only labels. At the end,
 * validateResultCode runs the "hidden" and "displayonly" attribute formulas, which can hide fields
 * or lock the input.
 */
package com.selvimex.pdi.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.partscatalog.Comment;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;
import com.selvimex.validation.ValidatorFactory;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FormTextArea extends FormWidget {
	protected EditText _input;
	protected TextView _label;
	/**
	 * Holds the label made for the last saved comment; each comment label is added to the layout
	 * as it is built.
	 */
	protected TextView _dyLabel;
	protected AppCompatActivity _activity;
	protected List<Field> _fieldData;
	protected int _index;
	protected Map<String, String> _appMesagesMap;
	protected Form mForm;
	public boolean isMultiple = false;
	/**
	 * Comments parsed from the stored JSON value, plus the one being typed; the whole list is
	 * written back as JSON on each edit.
	 */
	public List<Comment> commentsList;
	/**
	 * Slot where the comment being typed lives: equal to the saved comment count, so the first
	 * edit appends and later edits overwrite that same slot.
	 */
	public int comntslistSize;
	public static boolean isHidden = false;

	@SuppressLint("ResourceAsColor")
	public FormTextArea(List<Field> fieldData, Form mForm, final Context context, String title, int id, String alias,
						Map<String, String> appMessagesMap, String tablename) {
		super(context, title);
		_appMesagesMap = appMessagesMap;
		this.mForm = mForm;
		_activity = (AppCompatActivity) context;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		layoutParams.setMargins(10, 0, 10, 0);// left,top,right,bottom

		_fieldData = fieldData;
		// Picks the first field whose alias matches, ignoring case; if none matches, _index stays
		// 0 and the widget binds to the first field.
		for (int i = 0; i < fieldData.size(); i++) {
			if (alias.equalsIgnoreCase(fieldData.get(i).getAlias())) {
				_index = i;
				break;
			}
		}

		_label = new TextView(context);

		// Only an empty title hides the label; a null title leaves it visible with no text.
		if (title != null && title.isEmpty())
			_label.setVisibility(View.GONE);

		_label.setText(title);
		_label.setSingleLine(false);
		_label.setLayoutParams(layoutParams);
		_label.setTextSize(14.0f);
		_label.setTextColor(_activity.getResources().getColor(R.color.form_label_color));
		// One red validation label per alias lives in the shared static map, replacing any earlier
		// label under that alias; it starts hidden with no text and is filled later from the
		// messages map or by validation.
		FormFragment.validationLabels.put(_fieldData.get(_index).getAlias(), new TextView(context));
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText("");
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setLayoutParams(layoutParams);
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextColor(context.getResources().getColor(R.color.red));
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextSize(14.0f);
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);
		_input = new EditText(context);
		_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_input.setSingleLine(false);
		_input.setGravity(Gravity.TOP);
		_input.setPadding(25, 15, 5, 15);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(10, 0, 10, 10);// left,top,right,bottom
		_input.setLayoutParams(layoutParams2);
		_input.setBackground(context.getResources().getDrawable(R.drawable.background_border_form_def_elements));

		// The "isMultiple" attribute picks comment mode, in which the input holds only the new
		// comment and earlier ones are shown as labels, or plain mode, in which the input holds
		// the whole value.
		isMultiple = FormFragment.isAttributeEnabled(_fieldData.get(_index).getAttrs(), "isMultiple");
		if (isMultiple) {
			// The listener gets the full current text; the 1000 and false arguments are passed to
			// EditTextWatcher unchanged.
			new EditTextWatcher(_activity, _input, new EditTextChangeListener() {
				@Override
				public void OnEditTextChanged(final String newText) {
					CommonUtilities.getInstance().getUserSessionInfo(context);
					// Empty text adds no comment, so clearing the box leaves the list and stored
					// value as they were.
					if (newText != null && !newText.isEmpty()) {
						Comment comment = new Comment();
						comment.setComments(newText);
						comment.setUpdatedByUser(CommonUtilities.getInstance().getUserSessionInfo(context).getName());
						SimpleDateFormat sdf = CommonUtilities.getInstance().getDateFormat((AppCompatActivity) context, "DateTime");
						// Falls back to the default date pattern when no "DateTime" format is set
						// up.
						if (sdf == null)
							sdf = CommonUtilities.getInstance().getDefaultDateFormat();
						String createdDate = sdf.format(new Date());
						// The id is one past the saved count, e.g. 3 saved comments give the new
						// one id 4; with no list yet the id is 1.
						if (commentsList != null) {
							comment.setId(comntslistSize + 1);

						} else {
							comment.setId(1);

						}
						comment.setCommentType("FormComment");
						comment.setCreatedDate(createdDate);
						if (commentsList != null && commentsList.size() > 0) {
							// With 3 saved comments and comntslistSize 3, the first edit appends
							// at index 3; the list then has 4 items, so each later edit replaces
							// index 3 instead of adding another comment.
							if (comntslistSize == commentsList.size()) {
								commentsList.add(comment);
							} else {
								commentsList.set(comntslistSize, comment);
							}
						} else {
							commentsList = new ArrayList();
							if (comntslistSize == commentsList.size()) {
								commentsList.add(comment);
							} else {
								commentsList.set(comntslistSize, comment);
							}
						}
						if (_fieldData.get(_index) != null) {
							// The edit flag is set only when a stored value exists and differs,
							// ignoring case, from the new text; a null stored value does not set
							// it.
							if (newText != null && _fieldData.get(_index).getValue() != null && !_fieldData.get(_index).getValue().equalsIgnoreCase(newText.toString())) {
								ExpandableListFragment.isEdited = true;
							}
							// The field value becomes the whole list as JSON, and the form is
							// refreshed through ValidationHelper only; comment mode runs no field
							// validation.
							_fieldData.get(_index).setValue(new Gson().toJson(commentsList));
							System.out.println("On Text change listener.....");
							FormTextArea.this.mForm = ValidationHelper.getUpdatedForm(FormTextArea.this.mForm, _fieldData.get(_index), FormFragment._tableType);
						} else {
							_fieldData.get(_index).setValue(new Gson().toJson(commentsList));
							FormTextArea.this.mForm = ValidationHelper.getUpdatedForm(FormTextArea.this.mForm, _fieldData.get(_index), FormFragment._tableType);
						}
					}
				}

			}, 1000, false);
		} else {
			// Plain mode reacts on every keystroke through onTextChanged; the before and after
			// callbacks do nothing.
			_input.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence text, int start, int before, int after) {
					if (_fieldData.get(_index) != null) {
						if (text != null && _fieldData.get(_index).getValue() != null && !_fieldData.get(_index).getValue().equalsIgnoreCase(text.toString())) {
							ExpandableListFragment.isEdited = true;
						}
						// The stored value is trimmed, but the validators below get the untrimmed
						// input text.
						_fieldData.get(_index).setValue(_input.getText().toString().trim());
						System.out.println("On Text change listener.....");
						// The AGCO client feature switches both the form update and the field
						// check to AgcoValidationHelper.
						if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
							Form newForm = AgcoValidationHelper.getUpdatedForm(FormTextArea.this.mForm, _fieldData.get(_index));
							AgcoValidationHelper.validateField(_activity, newForm, _fieldData.get(_index), _index,
									_input.getText().toString());
						} else {
							Form newForm = ValidationHelper.getUpdatedForm(FormTextArea.this.mForm, _fieldData.get(_index), FormFragment._tableType);
							ValidationHelper.validateField(_activity, newForm, _fieldData.get(_index), _index,
									_input.getText().toString());
						}
					} else {
						_fieldData.get(_index).setValue(_input.getText().toString().trim());
						Form newForm = ValidationHelper.getUpdatedForm(FormTextArea.this.mForm, _fieldData.get(_index), FormFragment._tableType);
						ValidationHelper.validateField(_activity, newForm, _fieldData.get(_index), _index,
								_input.getText().toString());
					}
				}

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
		}
		_layout.addView(_label);

		_layout.addView(_input);
		// With a null value the input starts empty in either mode.
		if (fieldData.get(_index).getValue() != null) {
			if (isMultiple) {
				// A value with "[" is parsed as a JSON list of comments; any other value in
				// comment mode removes the label and input, leaving only the validation label.
				if (fieldData.get(_index).getValue().contains("[")) {
					Type type = new TypeToken<List<Comment>>() {
					}.getType();
					commentsList = new Gson().fromJson(fieldData.get(_index).getValue(), type);
					// A saved position for this alias in MainActivity wins over the list size. On
					// first load the size is recorded there, so rebuilding the widget keeps the
					// same slot for the comment being typed.
					if (MainActivity.getMainActivityInstance().getCommentsSavedPos() != null && MainActivity.getMainActivityInstance().getCommentsSavedPos().containsKey(_fieldData.get(_index).getAlias())) {
						comntslistSize = MainActivity.getMainActivityInstance().getCommentsSavedPos().get(_fieldData.get(_index).getAlias());
					} else {
						comntslistSize = commentsList.size();
						MainActivity.getMainActivityInstance().getCommentsSavedPos().put(_fieldData.get(_index).getAlias(), commentsList.size());
					}
					// Labels are added from index comntslistSize-1 down to 0, so they appear in
					// reverse list order, and a comment in the typing slot is not shown.
					for (int i = comntslistSize - 1; i >= 0; i--) {
						String entered_string = commentsList.get(i).getCreatedDate() + " | " + commentsList.get(i).getUpdatedByUser() + "\n" + commentsList.get(i).getComments();
						int end_index = entered_string.length();
						// The header "date | user" plus newline keeps the label color, and the
						// comment text after it is colored black: for header "d | u\n" (length 6)
						// and text "ok", the span runs from 6 to 8.
						String printed_string = commentsList.get(i).getCreatedDate() + " | " + commentsList.get(i).getUpdatedByUser() + "\n";
						int start_index = printed_string.length();
						Spannable spannableText = new SpannableStringBuilder(entered_string);
						spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), start_index, end_index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						_dyLabel = new TextView(context);
						_dyLabel.setSingleLine(false);
						_dyLabel.setLayoutParams(layoutParams);
						_dyLabel.setTextSize(14.0f);
						_dyLabel.setTextColor(_activity.getResources().getColor(R.color.form_label_color));
						_dyLabel.setText(spannableText, TextView.BufferType.SPANNABLE);
						_layout.addView(_dyLabel);
					}
				} else {
					_layout.removeView(_label);
					_layout.removeView(_input);
				}

			} else {
				_input.setText(fieldData.get(_index).getValue());
			}
		} else {
			_input.setText("");
		}


		// The validation label goes after the input and any comment labels, so messages appear
		// below them.
		_layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()));

		// Registers this field's layout under its alias so other code can find it by alias.
		FormFragment.resultLayout.put(_fieldData.get(_index).getAlias(), _layout);

		// Fields of a new inspection are not validated when built, only after the user edits them.
		if (!ExpandableListFragment.isNewInspect) {
			if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
				AgcoValidationHelper.validateField(_activity, this.mForm, _fieldData.get(_index), _index,
						_input.getText().toString());
			} else {
				ValidationHelper.validateField(_activity, this.mForm, _fieldData.get(_index), _index,
						_input.getText().toString());
			}
		}
		// A message stored under the field's id is shown when the parent NA flag is off or the NA
		// flag is on.
		if ((!MainActivity.getMainActivityInstance().getParentNAFlag() || MainActivity.getMainActivityInstance().getNAFlag())
				&& _appMesagesMap.get(_fieldData.get(_index).getId() + "") != null) {
			String msg = _appMesagesMap.get(_fieldData.get(_index).getId() + "");
			FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText(msg);
			FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.VISIBLE);
		}

		// Check and hide the TextArea Fields
		if ((FormFragment.hideTextAreaField != null && FormFragment.hideTextAreaField.size() > 0) && FormFragment.hideTextAreaField.contains(_fieldData.get(_index) + "")) {
			_layout.setVisibility(View.GONE);
			FormFragment.hideTextAreaField.remove(_fieldData.get(_index) + "");
		}
		validateResultCode();
	}

	/**
	 * Runs the "hidden" formulas of fields tied to this one and of this field itself, and the
	 * "displayonly" rule that can lock the input. It is called at the end of the constructor,
	 * after the layout and values are in place.
	 */
	public void validateResultCode() {
		System.out.println("Index in TextArea: "+_index);
		// Returns ids, as strings, of fields whose formulas involve this field; each id is matched
		// against field ids to find the dependent field.
		List<String> formulaList = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index), _fieldData);
		if (formulaList.size() > 0) {
			for (int j = 0; j < formulaList.size(); j++) {
				for (int k = 0; k < _fieldData.size(); k++) {
					if (formulaList.get(j).equalsIgnoreCase(_fieldData.get(k).getId() + "")) {
						if (_fieldData.get(k).getAttrs() != null && _fieldData.get(k).getAttrs().size() > 0) {
							for (int m = 0; m < _fieldData.get(k).getAttrs().size(); m++) {
								// Only a "hidden" attribute with value Y and a formula other than
								// a single space is evaluated.
								if (_fieldData.get(k).getAttrs().get(m).getName().equalsIgnoreCase("hidden") && _fieldData.get(k).getAttrs().get(m).getValue().equalsIgnoreCase("Y")) {
									if (_fieldData.get(k).getAttrs().get(m).getFormula() != null && !_fieldData.get(k).getAttrs().get(m).getFormula().equalsIgnoreCase(" ")) {
										String formula = _fieldData.get(k).getAttrs().get(m).getFormula();
										if (formula != null && formula.contains("{")) {
											// Placeholders are substituted only when "{" and "}"
											// counts match and are above zero; otherwise the
											// formula is left unevaluated.
											if (FormFragment.getCountOf(formula, '{') > 0 && FormFragment.getCountOf(formula, '{') == FormFragment.getCountOf(formula, '}')) {
												int itemCount = FormFragment.getCountOf(formula, '{');
												int searchFrom = 0;
												for (int i = 0; i < itemCount; i++) {
													// search for the next placeholder not yet handled
													int startLoc = formula.indexOf('{', searchFrom);
													int endLoc = startLoc == -1 ? -1 : formula.indexOf('}', startLoc);
													if (startLoc != -1 && endLoc != -1) {
														String str = formula.substring(startLoc + 1, endLoc);
														// A placeholder containing a space is skipped and
														// left as it is in the formula.
														if (str.indexOf(' ') != -1) {
															searchFrom = endLoc + 1;
															continue;
														}
														String aliasValue = FormFragment.getAliasKeyValueFromMap(str);
														if (aliasValue != null) {
															// Each {alias} is replaced by its quoted value. For
															// "{A} == 'Y'" with A equal to Y, it becomes "'Y' ==
															// 'Y'", and the search resumes at 0+1+2=3, just past
															// the inserted closing quote.
															formula = formula.replace("{" + str + "}", "'" + aliasValue + "'");
															searchFrom = startLoc + aliasValue.length() + 2;
														} else {
															searchFrom = endLoc + 1;
														}
													}
												}
												final int jCount = k;
												final EvalListener evalListener = new EvalListener() {

													public void onResult(String outputText) {
														Log.e("ON_RES", outputText);
														if (outputText != null) {
															FormFragment.hideOrShowFields(_fieldData, jCount, outputText);
														}
													}

													public void onError(String errorMessage) {
														Log.e("ON_ERR", errorMessage);
													}

												};

												// The result of evaluating the substituted formula
												// decides hiding of the dependent field k; a null
												// result changes nothing.
												String expressionResultString = FormFragment.getEvaluatedExpressionValue(formula);
												if (expressionResultString != null) {
													FormFragment.hideOrShowFields(_fieldData, k, expressionResultString);
												}
											}
										}
									}
								}
							}
						}
						// Stops at the first field with a matching id, so duplicate ids past it
						// are never checked.
						break;
					}
				}
			}
		}
		// Same steps as above, applied to this field's own attributes.
		final int jCount = _index;
		if (_fieldData.get(jCount).getAttrs() != null && _fieldData.get(jCount).getAttrs().size() > 0) {
			for (int n = 0; n < _fieldData.get(jCount).getAttrs().size(); n++) {
				if (_fieldData.get(jCount).getAttrs().get(n).getName().equalsIgnoreCase("hidden")
						&& _fieldData.get(jCount).getAttrs().get(n).getValue() != null
						&& _fieldData.get(jCount).getAttrs().get(n).getValue().equalsIgnoreCase("Y")) {
					if (_fieldData.get(jCount).getAttrs().get(n).getFormula() != null && !_fieldData.get(jCount).getAttrs().get(n).getFormula().equalsIgnoreCase(" ")) {
						String formulaStr = _fieldData.get(jCount).getAttrs().get(n).getFormula();
						if (formulaStr != null && formulaStr.contains("{")) {
							if (FormFragment.getCountOf(formulaStr, '{') > 0 && FormFragment.getCountOf(formulaStr, '{') == FormFragment.getCountOf(formulaStr, '}')) {
								int itemCountJ = FormFragment.getCountOf(formulaStr, '{');
								int searchFromJ = 0;
								for (int p = 0; p < itemCountJ; p++) {
									// search for the next placeholder not yet handled
									int startLocJ = formulaStr.indexOf('{', searchFromJ);
									int endLocJ = startLocJ == -1 ? -1 : formulaStr.indexOf('}', startLocJ);
									if (startLocJ != -1 && endLocJ != -1) {
										String jStr = formulaStr.substring(startLocJ + 1, endLocJ);
										if (jStr.indexOf(' ') != -1) {
											searchFromJ = endLocJ + 1;
											continue;
										}
										String aliasValue = FormFragment.getAliasKeyValueFromMap(jStr);
										if (aliasValue != null) {
											formulaStr = formulaStr.replace("{" + jStr + "}", "'" + aliasValue + "'");
											searchFromJ = startLocJ + aliasValue.length() + 2;
										} else {
											searchFromJ = endLocJ + 1;
										}
									}
								}


								final EvalListener evalListener = new EvalListener() {

									public void onResult(String outputText) {
										Log.e("ON_RES", outputText);
										if (outputText != null) {
											FormFragment.hideOrShowFields(_fieldData, jCount, outputText);
										}
									}

									public void onError(String errorMessage) {
										Log.e("ON_ERR", errorMessage);
									}

								};

								String expressionResultString = FormFragment.getEvaluatedExpressionValue(formulaStr);
								if (expressionResultString != null) {
									FormFragment.hideOrShowFields(_fieldData, jCount, expressionResultString);
								}
							}
						}
					} else
						FormFragment.hideOrShowFields(_fieldData, jCount, "true");
				}

				if (_fieldData.get(jCount).getAttrs().get(n).getName().equalsIgnoreCase("displayonly")
						&& _fieldData.get(jCount).getAttrs().get(n).getValue() != null
						&& _fieldData.get(jCount).getAttrs().get(n).getValue().equalsIgnoreCase("Y")) {
					if (_fieldData.get(jCount).getAttrs().get(n).getFormula() != null && !_fieldData.get(jCount).getAttrs().get(n).getFormula().equalsIgnoreCase(" ")) {
						// The left side of the stripped formula, up to the first "!" or "=", names
						// the parent field whose value decides locking.
						String optimizedFormula = FormValidatorImpl.stripFormula(_fieldData.get(jCount).getAttrs().get(n).getFormula());
						String parentAlias = null;
						if (optimizedFormula.contains("!=")) {
							StringTokenizer tokenizer = new StringTokenizer(optimizedFormula);
							parentAlias = tokenizer.nextToken("!=").trim();
						} else if (optimizedFormula.contains("==")) {
							StringTokenizer tokenizer = new StringTokenizer(optimizedFormula);
							parentAlias = tokenizer.nextToken("==").trim();
						}

						if (parentAlias != null && !parentAlias.isEmpty()) {
							for (int i = 0; i < _fieldData.size(); i++) {
								if (parentAlias.equalsIgnoreCase(_fieldData.get(i).getAlias())) {
									// If the parent's value satisfies the formula, the input is
									// disabled and greyed; otherwise it is enabled, but its
									// background is not restored here.
									if (this.processFormula(optimizedFormula, i)) {
										_input.setEnabled(false);

										_input.setBackgroundResource(com.selvimex.androidutils.R.drawable.grey_border_lightgrey_filled);
									} else {
										_input.setEnabled(true);
									}
									break;
								}
							}
						}
					} else {
						// A "displayonly" attribute with value Y and no formula always locks the
						// input.
						_input.setEnabled(false);
						_input.setBackgroundResource(com.selvimex.androidutils.R.drawable.grey_border_lightgrey_filled);
					}
				}
			}
		}
	}

	/**
	 * Checks a "left != right" or "left == right" formula against this field's own value; the left
	 * side is read but ignored.
	 */
	public boolean processFormula(String formula) {

		boolean isFormulaTrue = true;

		if (formula.contains("!=")) {
			// nextToken("!=") makes '!' and '=' the delimiter characters, so the second token is
			// the text after the operator up to the next '!' or '='.
			StringTokenizer tok = new StringTokenizer(formula);
			tok.nextToken("!=").trim();
			String right = tok.nextToken().trim();

			String parentValue = _fieldData.get(_index).getValue();

			// Double- or single-quoted Y/N are unquoted, for "!=" and "==" alike.
			if (right.equalsIgnoreCase("\"Y\"") || right.equalsIgnoreCase("'Y'")) {
				right = "Y";
			}
			if (right.equalsIgnoreCase("\"N\"") || right.equalsIgnoreCase("'N'")) {
				right = "N";
			}
			// The comparison is exact and case-sensitive: "A != 'Y'" is false only when the value
			// is exactly Y, and a null value keeps the result true.
			if (right.equals(parentValue)) {
				isFormulaTrue = false;
			}

		} else if (formula.contains("==")) {

			StringTokenizer tok = new StringTokenizer(formula);
			tok.nextToken("==").trim();
			String right = tok.nextToken().trim();

			String parentValue = _fieldData.get(_index).getValue();
			if (right.equalsIgnoreCase("\"Y\"") || right.equalsIgnoreCase("'Y'")) {
				right = "Y";
			}
			if (right.equalsIgnoreCase("\"N\"") || right.equalsIgnoreCase("'N'")) {
				right = "N";
			}
			// "==" holds only on an exact match, so a null value makes it false.
			if (!right.equals(parentValue)) {
				isFormulaTrue = false;
			}
		} else {
			// A formula with neither operator counts as false.
			isFormulaTrue = false;
		}

		return isFormulaTrue;
	}

	/**
	 * Same rules as the method above, but compares against the value of the field at the given
	 * index, which is the parent field found by alias.
	 */
	public boolean processFormula(String formula, int index) {

		boolean isFormulaTrue = true;

		if (formula.contains("!=")) {
			StringTokenizer tok = new StringTokenizer(formula);
			tok.nextToken("!=").trim();
			String right = tok.nextToken().trim();

			String parentValue = _fieldData.get(index).getValue();
			if (right.equalsIgnoreCase("\"Y\"") || right.equalsIgnoreCase("'Y'")) {
				right = "Y";
			}
			if (right.equalsIgnoreCase("\"N\"") || right.equalsIgnoreCase("'N'")) {
				right = "N";
			}
			if (right.equals(parentValue)) {
				isFormulaTrue = false;
			}

		} else if (formula.contains("==")) {

			StringTokenizer tok = new StringTokenizer(formula);
			tok.nextToken("==").trim();
			String right = tok.nextToken().trim();

			String parentValue = _fieldData.get(index).getValue();
			if (right.equalsIgnoreCase("\"Y\"") || right.equalsIgnoreCase("'Y'")) {
				right = "Y";
			}
			if (right.equalsIgnoreCase("\"N\"") || right.equalsIgnoreCase("'N'")) {
				right = "N";
			}
			if (!right.equals(parentValue)) {
				isFormulaTrue = false;
			}
		} else {
			isFormulaTrue = false;
		}

		return isFormulaTrue;
	}

	@Override
	public String getValue() {
		return _input.getText().toString();
	}

	@Override
	public void setValue(String value) {
		_input.setText(value);
	}

	@Override
	public void setHint(String hint) {
		_input.setHint(hint);
	}

}
