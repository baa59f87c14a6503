/*
 * Shows a popup where the player creates an account or edits an existing one, then sends the
 * edited profile to the server. The constructor copies the stored user profile into a working
 * Credentials object and picks new-account or edit mode. buildContent lays out one named button
 * per field. onShown then attaches hint labels and icons to those buttons, looking them up by
 * name. Clicks open text-input, avatar or country pickers that write into the working profile and
 * call updateValidity, which decides whether the save button can be pressed. submit sends the
 * profile to the server behind a wait dialog.
 */
package app.ui.dialog;

import app.PlatformInput;
import app.ui.AppContext;
import app.ui.CountryNames;
import app.ui.ResultListener;
import app.ui.Strings;
import app.online.protocol.Credentials;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui2.ButtonStyles;
import app.ui2.LabelFactory;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;
import app.util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class RegisterDialog extends PopupDialog
 {
  /**
   * Colour for the per-field hint labels created in addHintLabel, where updateValidity writes the
   * invalid-field messages.
   */
  private static final Color labelColor = new Color(0xff5722ff);
  /**
   * Working copy of the profile that the pickers and text inputs edit and that submit sends; the
   * stored profile is only read, in the constructor.
   */
  private Credentials profile = new Credentials();
  private AppContext app;
  private ServerApi session;
  private ResultListener callback;
  private Stage stage;
  private Button submitButton;
  /**
   * Indexed by field number (0 avatar, 1 name, 2 password, 3 email). Entries are null until
   * onShown fills them, and entry 2 stays null when no password button exists.
   */
  private Label[] hintLabels = new Label[4];
  private Label warningLabel = null;
  /**
   * Placeholder until buildContent derives it from the stage size; later used to size buttons and
   * fit the country name.
   */
  private float contentWidth = 100;
  /**
   * Becomes true after any edit; while false, updateValidity keeps the save button disabled even
   * if every field is valid.
   */
  private boolean changed = false;
  private boolean newAccount = true;
  private CountryNames countryLookup = new CountryNames();
  Image avatarImage = null;
  Image countryImage = null;

  public RegisterDialog(AppContext app,String title,ResultListener callback)
   {
    super(title,app.getSkin(),"dialog");
    this.app = app;
    this.callback = callback;
    this.session = ServerApi.getInstance();
    countryLookup.load(app,true);

    // When the stored profile reports an encrypted password, the dialog runs in new-account mode:
    // only the username is kept, the avatar starts at region "0", and password, email and country
    // start blank. Otherwise every field, including the verified flag, is copied and the password
    // button is never built.
    Credentials saved = session.getUserProfile();
    if (saved.isPasswordEncrypted())
     {
      // Create new username:
      profile.avatar = "0";
      profile.username = saved.username;
      profile.password = "";
      profile.email = "";
      profile.country = "";
      newAccount = true;
     }
    else
     {
      // Update user account:
      profile.avatar = saved.avatar;
      profile.username = saved.username;
      profile.password = saved.password;
      profile.email = saved.email;
      profile.country = saved.country;
      profile.verified = saved.verified;
      newAccount = false;
     }
   }

  /**
   * Adds two labels to the named button: a fixed caption at the 0.85 position and an empty,
   * coloured label at 0.15 that is returned for updateValidity to fill. Returns null when no actor
   * has that name, as for "password" on an existing account.
   */
  private Label addHintLabel(String buttonName,String text)
   {
    Skin skin = getSkin();
    float unit = app.getAssets().getSettings().unitLarge;
    TextButton but = stage.getRoot().findActor(buttonName);
    Label label = null;
    if (but != null)
     {
      LabelFactory.addLabel(but,text,skin,"label_tiny",unit,0.85f,Align.left);

      label = LabelFactory.addLabel(but,"",skin,"label_tiny",unit,0.15f,Align.left);
      label.setColor(labelColor);
     }
    return label;
   }

  /**
   * Counts invalid fields among name, password and email, writing each one's invalid message or an
   * empty string into its hint label. The password is checked only in new-account mode, which
   * matches hintLabels[2] being null otherwise. Example: a new account with a valid name and
   * password but empty email gives one invalid field. If something has changed, the button is then
   * tinted red and made untouchable, though not marked disabled.
   */
  private void updateValidity()
   {
    int invalidFields = 0;
    for (int i=1;i<=3;i++) // Skip avatar
     {
      if (newAccount || i != 2) // Skip password for already registered accounts
       {
        String hint = "";
        String data = "";
        switch (i)
         {
          case 1: data = profile.username; break;
          case 2: data = profile.password; break;
          case 3: data = profile.email; break;
         }
        boolean valid = isValid(i,data);
        if (!valid) hint = getMessage(i,3);
        hintLabels[i].setText(hint);

        if (!valid) invalidFields++;
       }
     }

    if (changed)
     {
      if (invalidFields == 0)
       {
        submitButton.setDisabled(false);
        submitButton.setTouchable(Touchable.enabled);
        submitButton.setColor(Color.WHITE);
       }
      else
       {
        submitButton.setDisabled(false);
        submitButton.setTouchable(Touchable.disabled);
        submitButton.setColor(Color.RED);
       }
     }
    else
     {
      submitButton.setDisabled(true);
      submitButton.setTouchable(Touchable.disabled);
      submitButton.setColor(Color.WHITE);
     }
   }

  /**
   * Returns the localized text for a field and message type; any other pair, including every
   * avatar request (field 0), returns an empty string.
   */
  private String getMessage(int field,int type) // Field: Avatar=0, name=1, password=2, email=3
                                                // Type: title=1, hint=2, invalid=3, rules=4
   {
    if (field == 1)
     {
      if (type == 1) return Strings.localize(app,Strings.playerNameNickname);
      if (type == 2) return Strings.localize(app,Strings.allowedLettersNumbers);
      if (type == 3) return Strings.localize(app,Strings.invalidUsername);
      if (type == 4) return Strings.localize(app,Strings.usernameRules);
     }

    if (field == 2)
     {
      if (type == 1) return Strings.localize(app,Strings.passwordRegister);
      if (type == 2) return Strings.localize(app,Strings.allowedCharsHint);
      if (type == 3) return Strings.localize(app,Strings.invalidPassword);
      if (type == 4) return Strings.localize(app,Strings.passwordRules);
     }

    if (field == 3)
     {
      if (type == 1) return Strings.localize(app,Strings.emailValid);
      if (type == 2) return Strings.localize(app,Strings.emailValidationHint);
      if (type == 3) return Strings.localize(app,Strings.invalidEmail);
      if (type == 4) return Strings.localize(app,Strings.emailRules);
     }

    return "";
   }

  /**
   * Opens a text input for a field. The listener trims the entry and ignores it if it is empty.
   * Otherwise it stores the entry even when invalid, after reporting the rules through the
   * callback, so the hint label and the save-button state show the problem.
   */
  private void editField(Actor actor,int field) // 0=avatar,1=name,2=password,3=email
   {
    final TextButton button = (TextButton)actor;
    Input.TextInputListener listener = new Input.TextInputListener()
     {
      @Override public void input(String value)
       {
        // Set before the empty check, so a blank entry still counts as a change.
        changed = true;
        value = value.trim();
        if (!StringUtils.isEmpty(value))
         {
          if (!isValid(field,value)) callback.onResult(getMessage(field,4)); // Show rules on invalid input

          switch (field)
           {
            case 1: profile.username = value; break;
            // Only the hash of a valid password is kept in the profile; an invalid one is kept
            // as typed, so updateValidity flags it. The button shows asterisks of the plain
            // length, and the edit box opens empty, so the mask is never used as input.
            case 2: profile.password = isValid(field,value) ? StringUtils.normalize(value) : value; break;
            case 3: profile.email = value; break;
           }
          // The hint is cleared here and then rewritten by updateValidity, so it ends up empty
          // only if the new value passes.
          hintLabels[field].setText("");
          switch (field)
           {
            // The name button text keeps a leading space. The trim on the button text before the
            // next edit removes it, so it never reaches the edit box.
            case 1: value = " " + value; // Add space for label
                    break;
                    
            case 2: value = mask(value); break;

            case 3: break;
            
            default: value = "";
           }
          button.setText(value);
          updateValidity();
          // A new email replaces the address that was shown as verified, so the green marker added
          // in onShown is hidden.
          if (field == 3 && warningLabel != null) warningLabel.setVisible(false);
         }
       }

      @Override public void canceled() {}
     };
    String text = button.getText().toString().trim();
    // The password box opens empty because the button shows only asterisks. Other fields open with
    // their current button text.
    String clearText = field==2?"":text;
    String clearTitle = getMessage(field,1);
    String clearHint = getMessage(field,2);
    requestTextInput(listener,clearTitle,clearText,clearHint);
   }

  /**
   * Empty input is never valid. Each field delegates to a StringUtils check with the bounds shown
   * (4 and 24 for names, 4 and 16 for passwords, 4 and 64 for email). Field 0 and unknown fields
   * return false.
   */
  private boolean isValid(int field,String value) // Check if user input for field value is valid
   {
    if (StringUtils.isEmpty(value)) return false;

    switch (field)
     {
      case 1: return StringUtils.isValidUsername(value,4,24);
      case 2: return StringUtils.isValidPassword(value,4,16);
      case 3: return StringUtils.isValidEmail(value,4,64);
      default: return false;
     }
   }

  /**
   * One asterisk per character: "abcd" becomes "****". Null or empty gives an empty string.
   */
  private String mask(String password)
   {
    if (StringUtils.isEmpty(password)) return "";
    return StringUtils.repeat(password.length(),'*');
   }

  /**
   * Removes the previous icon first so icons do not pile up on repeated picks. If the avatar name
   * has no atlas region, the button is left without an icon.
   */
  private void updateAvatar()
   {
    if (avatarImage != null) avatarImage.remove();
    TextureAtlas.AtlasRegion region = app.getAssets().getAvatarAtlas().findRegion(profile.avatar);
    TextButton button = stage.getRoot().findActor("avatar");
    if (button != null && region != null) avatarImage = LabelFactory.addIcon(button,region,0.7f,0.5f,0.45f);
   }

  /**
   * An empty country leaves no flag, because the old image is removed before the early return.
   */
  private void updateCountryFlag()
   {
    if (countryImage != null) countryImage.remove();
    if (StringUtils.isEmpty(profile.country)) return;
    TextureAtlas.AtlasRegion region = app.getAssets().getFlagAtlas().findRegion(profile.country);
    if (region != null)
     {
      TextButton button = stage.getRoot().findActor("country");
      if (button != null) countryImage = LabelFactory.addIcon(button,region,0.36f,0.1f,0.5f);
     }
   }

  /**
   * On success, the server response is applied to the session and the resulting user profile is
   * saved to preferences before the caller is told the dialog is done. On error, the wait dialog
   * is hidden and the error shown; code 21 additionally ends the flow through onDone.
   */
  private void submit()
   {
    new WaveTextDialog(app,Strings.localize(app,Strings.sendingData),
      new WaveTextDialog.ShownListener()
       {
        // The request starts from the wait dialog's shown callback. Dismissing by the user is
        // disabled, so the dialog stays up until the response hides or replaces it.
        @Override public void onShown(final WaveTextDialog dialog)
         {
          session.updateProfile(profile,new ServerApi.ResponseCallback()
           {
            @Override public void onSuccess(String data)
             {
              session.applyLoginResponse(data);
              session.getUserProfile().save(app.getPreferences());
              callback.onDone();
             }

            @Override public void onError(int code,String error)
             {
              dialog.hide();
              ErrorMessages.showError(callback,app,code,error);
              if (code == 21) callback.onDone();
             }
           });
         }
       }).disableDismiss().show(stage);
   }

  private void pickCountry()
   {
    // The chosen id is stored as the country, and the button shows the looked-up name. The font
    // scale is reset to 1 before fitting to 60% of contentWidth, so the previous name's scaling
    // does not carry over.
    CountryPickerDialog dialog = new CountryPickerDialog(app,new CountryPickerDialog.EntryListener()
     {
      public void onSelected(String id)
       {
        profile.country = id;
        TextButton button = stage.getRoot().findActor("country");
        String name = countryLookup.nameOf(id);
        button.setText(name);
        button.getLabel().setFontScale(1);
        SkinUtils.fitText(button.getLabel(),contentWidth*0.6f);

        updateCountryFlag();
        changed = true;
        updateValidity();
       }
     });
    dialog.show(stage);
   }

  /**
   * Convenience entry point that localizes the title and shows a new dialog on the given stage.
   */
  public static void show(AppContext app,Stage stage,ResultListener callback)
   {
    String title = Strings.localize(app,Strings.playerEdit);
    RegisterDialog dialog = new RegisterDialog(app,title,callback);
    dialog.show(stage);
   }

  /**
   * Keeps the stage for later actor lookups and sizes content from the stage shape. contentWidth
   * is 75% of the width in landscape and 92% in portrait, rounded. For example, a 720x1280 stage
   * gives 662.4, rounded to 662, and inner content 95% of that, 628.9.
   */
  @Override public void buildContent(Stage stage)
   {
    this.stage = stage;
    TextureAtlas atlas = app.getAssets().getUiAtlas();
    float screenW = stage.getWidth();
    float screenH = stage.getHeight();
    float unit = app.getAssets().getSettings().unitLarge;
    if (screenW > screenH) contentWidth = screenW*0.75f;
    else contentWidth = screenW*0.92f;
    contentWidth = Math.round(contentWidth);

    // Spacings are truncated to whole units; a unit of 30 gives 15 between columns and 7 between
    // rows.
    float spaceBetweenCols = (int)(unit/2);
    float spaceBetweenRows = (int)(unit/4);
    pad(unit);
    padTop(unit*3);

    Skin skin = getSkin();
    final Table dialogTable = new Table(skin);
    // Layout order: the scrolling field table fills the top, and the action buttons sit in a row
    // below it.
    add(dialogTable).expand().fill();
    row();
    Table buttonsTable = new Table(skin);
    add(buttonsTable);

    Table contentTable = new Table(skin);
    float contentW = contentWidth*0.95f;
    // Every field button is five default-font lines tall.
    float fontHeight = SkinUtils.getFontHeight(skin,"default") * 5f;

    // Click events to edit fields:
    ClickListener clickListener = new ClickListener()
     {
      @Override public void clicked(InputEvent event,float x,float y)
       {
        Actor actor = event.getListenerActor();
        String actorName = actor.getName();
        if (actorName.equals("name"))
         {
          editField(actor,1);
         }
        else if (actorName.equals("password"))
         {
          editField(actor,2);
         }
        else if (actorName.equals("email"))
         {
          editField(actor,3);
         }
        else if (actorName.equals("country"))
         {
          pickCountry();
         }
        else if (actorName.equals("avatar"))
         {
          AvatarPickerDialog dialog = new AvatarPickerDialog(app,new AvatarPickerDialog.IconSelectListener()
           {
            public void onSelect(String id)
             {
              profile.avatar = id;
              changed = true;
              updateAvatar();
              updateValidity();
             }
           });
          dialog.show(stage);
         }
       }
     };

    // Both pending-validation labels open the PIN entry dialog.
    ClickListener pinVerifyListener = new ClickListener()
     {
      @Override public void clicked(InputEvent event,float x,float y)
       {
        PinDialog.show(app,stage,callback);
       }
     };

     {
      // Avatar and nickname:
      float avatarW = contentW*0.22f;
      // The avatar button takes 22% of the row and the name takes the rest minus one column gap.
      // With 628.9 wide content and a gap of 15, that is about 138.4 and 475.5.
      float nameW = contentW-avatarW-spaceBetweenCols;
      Table nicknameTable = new Table();
      TextButton button = new TextButton("",skin,"button_normal"); // Avatar
      button.setName("avatar");
      button.addListener(clickListener);
      ButtonStyles.ButtonStyle style = ButtonStyles.ButtonStyle.STYLE_TRANSPARENT;
      ButtonStyles.apply(button,style,atlas);
      nicknameTable.add(button).size(avatarW,fontHeight*1.0f).padTop(spaceBetweenCols);
      button = new TextButton(" " + profile.username,skin,"button_big"); // Nickname
      button.getLabel().setAlignment(Align.left);
      button.setName("name");
      button.addListener(clickListener);
      ButtonStyles.apply(button,style,atlas);
      nicknameTable.add(button).size(nameW,fontHeight*1.0f).padLeft(spaceBetweenCols).padTop(spaceBetweenCols);
      contentTable.add(nicknameTable);
      contentTable.row();

      // The password button exists only for new accounts, so edit mode never looks at the password
      // field.
      if (newAccount)
       {
        button = new TextButton(mask(profile.password),skin,"button_normal"); // Password
        button.setName("password");
        button.addListener(clickListener);
        ButtonStyles.apply(button,style,atlas);
        contentTable.add(button).size(contentW,fontHeight*1.0f).padTop(unit);
        contentTable.row();
       }

      button = new TextButton(profile.email,skin,"button_normal"); // Email
      button.setName("email");
      button.addListener(clickListener);
      button.getLabel().setWrap(true);
      ButtonStyles.apply(button,style,atlas);
      contentTable.add(button).size(contentW,fontHeight*1.0f).padTop(unit);
      contentTable.row();

      String countryName = countryLookup.nameOf(profile.country);
      button = new TextButton(countryName,skin,"button_normal"); // Country
      button.setName("country");
      button.addListener(clickListener);
      button.getLabel().setWrap(false);
      // Long country names are not wrapped; the text is fitted to 60% of contentWidth, matching
      // the fit used after picking a country.
      SkinUtils.fitText(button.getLabel(),contentWidth*0.60f);
      ButtonStyles.apply(button,style,atlas);
      contentTable.add(button).size(contentW,fontHeight*1.0f).padTop(unit);
      contentTable.row();

      if (!newAccount) // Editing user account?
       {
        if (!profile.verified)
         {
          String text = Strings.localize(app,Strings.accountPendingValidation);
          Label label = new Label(text,skin,"label_small");
          label.setAlignment(Align.left);
          label.setColor(profile.verified?Color.GREEN:Color.GOLD);
          label.addListener(pinVerifyListener);
          contentTable.add(label).left().padLeft(spaceBetweenRows).padTop(spaceBetweenCols);
          contentTable.row();

          text = Strings.localize(app,Strings.verifyEmailHint);
          label = new Label(text,skin,"label_small");
          label.setAlignment(Align.left);
          label.setColor(Color.WHITE);
          label.setWrap(true);
          label.addListener(pinVerifyListener);
          contentTable.add(label).width(contentW).padLeft(spaceBetweenRows).padTop(spaceBetweenCols).padBottom(spaceBetweenCols);
          contentTable.row();
         }
        else
         {
          // Verified accounts get an empty label in place of the pending-validation text.
          contentTable.add(new Label("",skin,"label_small")).left().padLeft(spaceBetweenRows);
          contentTable.row();
         }
       }
      else // New user account? Show mandatory fields note
       {
        Label label = new Label(Strings.localize(app,Strings.mandatoryFieldsNote),skin,"label_tiny");
        label.setWrap(true);
        label.setColor(Color.LIGHT_GRAY);
        contentTable.add(label).width(contentW).padLeft(spaceBetweenRows).padTop(spaceBetweenCols).padBottom(spaceBetweenCols);
        contentTable.row();
       }

      ScrollPane scrollPane = new ScrollPane(contentTable,skin,"scrollpane_transparent");
      dialogTable.add(scrollPane).width(contentW);
      // Only vertical scrolling is allowed, since the content width is fixed to contentW.
      scrollPane.setScrollingDisabled(true,false);
     }

     {
      //--------------------------------------------------------------------------------------
      // Submit button:
      //--------------------------------------------------------------------------------------
      TextButton button = new TextButton(Strings.localize(app,Strings.saveChanges),skin,"button_big");
      button.addListener(new ClickListener()
       {
        @Override public void clicked(InputEvent event,float x,float y)
         {
          submit();
         }
       });
      buttonsTable.add(button).size(contentWidth*0.95f,button.getHeight()*1.1f).padTop(spaceBetweenRows).expand()
        .padLeft(unit).padRight(unit);
      buttonsTable.row();
      // The save button starts disabled and untouchable and is kept in submitButton, so
      // updateValidity alone enables it after an edit.
      button.setDisabled(true);
      button.setTouchable(Touchable.disabled);
      submitButton = button;

      //--------------------------------------------------------------------------------------
      // Change password:
      //--------------------------------------------------------------------------------------
      if (!newAccount)
       {
        button = new TextButton(Strings.localize(app,Strings.changePassword)+"...",skin,"button_big");
        button.addListener(new ClickListener()
         {
          @Override public void clicked(InputEvent event,float x,float y)
           {
            ChangePasswordDialog.show(app,stage,callback);
           }
         });
        buttonsTable.add(button).size(contentWidth*0.95f,button.getHeight()*1.1f).padTop(spaceBetweenRows).expand()
          .padLeft(unit).padRight(unit);
        buttonsTable.row();
       }

      //--------------------------------------------------------------------------------------
      // Close button:
      //--------------------------------------------------------------------------------------
      button = new TextButton(Strings.localize(app,Strings.close),skin,"button_big");
      button.addListener(new ClickListener()
       {
        @Override public void clicked(InputEvent event,float x,float y)
         {
          hide();
         }
       });
      buttonsTable.add(button).size(contentWidth*0.95f,button.getHeight()*1.1f).padTop(spaceBetweenRows).expand()
        .padLeft(unit).padRight(unit);
      buttonsTable.row();
     }
   }

  /**
   * Runs once the dialog is on the stage, so the named buttons can be found. Hint labels are
   * stored by field number to match updateValidity. The country caption is not stored, so the
   * country never shows an invalid hint.
   */
  @Override public void onShown(Stage stage)
   {
    updateAvatar(); // Show selected icon
    hintLabels[0] = addHintLabel("avatar",Strings.localize(app,Strings.avatar));
    hintLabels[1] = addHintLabel("name",Strings.localize(app,Strings.playerNameNick));
    hintLabels[2] = addHintLabel("password",Strings.localize(app,Strings.password));
    hintLabels[3] = addHintLabel("email",Strings.localize(app,Strings.email));
    addHintLabel("country",Strings.localize(app,Strings.countryOptional));
    updateCountryFlag(); // Show selected country flag

    // A verified existing account gets a green marker on the email button; editField hides it when
    // the email changes.
    if (!newAccount && profile.verified)
     {
      TextButton but = stage.getRoot().findActor("email");
      if (but != null)
       {
        warningLabel = LabelFactory.addLabel(but,"( "+Strings.localize(app,Strings.verifiedEmail)+" )",getSkin(),
          "label_tiny",0.5f,0.12f,Align.center);
        warningLabel.setColor(Color.GREEN);
       }
     }
   }

  @Override public void hide()
   {
    super.hide();
   }

  /**
   * A hint is passed only when the box opens empty. The platform's own text input is used when the
   * app provides one, otherwise libGDX's standard text-input dialog.
   */
  public void requestTextInput(Input.TextInputListener listener,String title,String defaultValue,String hint)
   {
    if (!StringUtils.isEmpty(defaultValue)) hint = "";
    PlatformInput platformInput = app.getPlatform();
    if (platformInput == null) Gdx.input.getTextInput(listener,title,defaultValue,hint);
    else platformInput.showTextInput(listener,title,defaultValue,hint);
   }
 }
