/*
 * Monitors up to ten remote devices that report their state by SMS, and lets the user switch two
 * relays on the chosen device by sending an SMS command. A ten-second timer scans the inbox in
 * GetBody, which keeps valid 18-character status messages by sender. ShowVd then copies the chosen
 * message's sixteen input flags onto the checkboxes, colours the relay buttons from its last
 * character and archives inputs that have just turned on. The shared array mCn holds the last
 * processed body at index 0, the sixteen input names at 1 to 16 and a newest-first event archive
 * at 20 to 44; it is loaded from and saved to a private file of 45 lines. Klava handles the button
 * presses for the name editor, the archive view, device selection, the relay dialogs and the exit
 * dialog.
 */
package com.ex.e51v5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Ma51v5 extends AppCompatActivity {

    public EditText mEt;
    public TextView mDi,mDi2,mDi3;
    public ProgressDialog pd;
    public CheckBox mCh1,mCh2,mCh3,mCh4,mCh5,mCh6,mCh7,mCh8,mCh9,mCh10,mCh11,
            mCh12,mCh13,mCh14,mCh15,mCh16;
    public ImageButton mTb1,mTb2 ;

    String TAG = "myLogs";
    /**
     * mCot counts timer ticks from 1 to 100, mCbl counts ticks while scanning is paused, mUko is
     * the chosen message slot, mCor is the number of slots filled by the last scan, and mUke is
     * the input whose name is being edited.
     */
    public int mCbl, mCot,mUko=1,mCor=1,mUke;
    public String mLast , mPd , namef = "arxiv" , mAvar, mDay ;
    /**
     * These are parallel arrays filled by GetBody at indices 1 to mCor (at most 10): the sender
     * address, the message body and the formatted receive time. Index 0 is not used.
     */
    public String[] mNomer =new String[25],
            mTxt = new String[25], mDatr =new String[25];
    public String mTitl = "ELEX_2051 ver.5";
    public boolean bR1,bR2,mShe,mBlk,mSha,mBsms,mBo;
    public char[] mObody = new char[20];
    /**
     * oVd holds the input characters of the last differing message, so ShowVd archives only inputs
     * that change to '1'. It starts as all '\0', so in the first message every '1' counts as new.
     */
    public char[] oVd = new char[20];
    /**
     * mObr holds the relay and power bits from the previous ShowRel call, at indices 1 to 3, so
     * colours and the power entry change only on a transition.
     */
    public boolean mObr[] = new boolean[4];
    /**
     * mCn layout: [0] is the last processed body, [1..16] are the input names, [20..44] is the
     * archive with the newest entry first, and [45] receives the entry pushed out by InsNew.
     */
    public String[] mCn = new String[50];
    private ProgressBar mPb;
    public boolean mFirst = false;  // получено первое сообщение от устройства, кнопки реле показаны

    /**
     * The timer runs for 600000 ms with a tick every 10000 ms, about 60 ticks, and onFinish starts
     * it again. Ticking therefore goes on until it is cancelled in onDestroy or in the exit
     * dialog.
     */
    private CountDownTimer T10s = new CountDownTimer(600000, 10000) {

        public void onTick(long millisUntilFinished) {

            mCot ++;
            if (mCot > 100) { mCot = 1; }
            // No scan happens on a tick where mCot is 1, which is the first tick and the tick
            // after each wrap, and none while mBlk is set.
            if (mCot > 1) { if (!mBlk) { GetBody(); } }

            // The display is redrawn only after a scan has accepted a message, so an inbox with no
            // valid message leaves the screen as it was.
            if ( mBsms ) {
                ShowVd();
            }

            // The bar moves in steps of 5 for the first 19 ticks (tick 10 shows 50), then shows
            // the tick number itself, so tick 20 drops back to 20.
            if (mCot < 20) { mPb.setProgress(mCot * 5); }
            else  { mPb.setProgress(mCot);  } ;

            mPd = mCot +".";  mDi3.setText(mPd);

            // The pause lasts three ticks: mCbl goes 1, 2, 3, and at 3 mBlk is cleared and the
            // last event is shown again. GetBody has already been skipped on each of those ticks.
            if ( mBlk ) { mCbl++;
                if (mCbl > 2) { mCbl = 0 ; mBlk = false; mDi2.setText(mLast); }
            }

        }

        public void onFinish() { T10s.start(); }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma51v5);

        Log.d(TAG, " CTAPT +++");

 // Поиск объектов Windows приложений по  объекту  View  (текст,клавиши,флажки)
        mDi = findViewById(R.id.textView);
        mDi2 = findViewById(R.id.textView2);
        mDi3 = findViewById(R.id.textView3);

        mPb = findViewById(R.id.progressBar);
        mEt = findViewById(R.id.editText);

        mCh1 = findViewById(R.id.checkBox);
        mCh2 = findViewById(R.id.checkBox2);
        mCh3 = findViewById(R.id.checkBox3);
        mCh4 = findViewById(R.id.checkBox4);
        mCh5 = findViewById(R.id.checkBox5);
        mCh6 = findViewById(R.id.checkBox6);
        mCh7 = findViewById(R.id.checkBox7);
        mCh8 = findViewById(R.id.checkBox8);
        mCh9 = findViewById(R.id.checkBox9);
        mCh10 = findViewById(R.id.checkBox10);
        mCh11 = findViewById(R.id.checkBox11);
        mCh12 = findViewById(R.id.checkBox12);
        mCh13 = findViewById(R.id.checkBox13);
        mCh14 = findViewById(R.id.checkBox14);
        mCh15 = findViewById(R.id.checkBox15);
        mCh16 = findViewById(R.id.checkBox16);


        mTb1 = findViewById(R.id.imageButton7);
        mTb2 = findViewById(R.id.imageButton8);
        mTb1.setVisibility(View.INVISIBLE);
        mTb2.setVisibility(View.INVISIBLE);
// чтение имён входов и архива из файла
        RdFile();
        // RdFile must run first, so the start-up time is pushed on top of the loaded archive
        // instead of being overwritten by the file contents.
        mLast = GetDate(); InsNew(mLast); mDi2.setText(mLast);
        // The timer is started last because its ticks use the views and names set up above.
        T10s.start(); // Инициализация прошла , запускаем ПРОГРЕСС часы
    }

    /**
     * The timer restarts itself in onFinish, so it is cancelled here to stop ticks after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() { T10s.cancel(); super.onDestroy(); }


    public void Rchn(){ mCh1.setText(mCn[1]);mCh2.setText(mCn[2]); mCh3.setText(mCn[3]); mCh4.setText(mCn[4]);
        mCh5.setText(mCn[5]); mCh6.setText(mCn[6]); mCh7.setText(mCn[7]); mCh8.setText(mCn[8]);
        mCh9.setText(mCn[9]); mCh10.setText(mCn[10]); mCh11.setText(mCn[11]); mCh12.setText(mCn[12]);
        mCh13.setText(mCn[13]); mCh14.setText(mCn[14]); mCh15.setText(mCn[15]); mCh16.setText(mCn[16]);
    }

    /**
     * WraFile refreshes the checkbox labels, then rewrites the file with mCn[0] to mCn[44], one
     * entry per CRLF line. A null entry is written as the text "null" by string concatenation.
     */
    public void WraFile() {
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(openFileOutput(namef, MODE_PRIVATE)));
            Rchn() ; String wstr = "";
            for (int i=0;i<45;i++) {wstr = wstr + mCn[i] + "\r\n" ;}
            bw.write( wstr);  bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace(); Log.d(TAG, " ФАЙЛ НЕ НАЙДЕН "); }
        catch (IOException e) { e.printStackTrace(); }
    }
// _________________________________  ЧТЕНИЕ ФАЙЛОВ  _____________________________________
    public void RdFile() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader (openFileInput(namef)));
            // Exactly 45 lines are read into mCn[0..44]. readLine returns null past the end of a
            // shorter file, so those slots become null.
            for (int i=0;i<45;i++) { mCn[i] = br.readLine(); }   br.close(); Rchn();
        } catch (FileNotFoundException e) {
            // When there is no file yet, each of the 45 slots is set to its index followed by "
            // ВХОД" (mCn[3] becomes "3 ВХОД"), index 0 and the archive slots included, and the
            // file is written at once.
            e.printStackTrace() ; for (int i=0;i<45;i++) { mCn[i] = i +" ВХОД";}
            WraFile();
            Toast.makeText(this, "АРХИВ СОЗДАН",Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {e.printStackTrace(); Log.d(TAG, " ФАЙЛ НЕ НАЙДЕН "); }
    }


    public void HideE () {
        ImageButton  mIb5 = findViewById(R.id.imageButton5);
        if (mIb5 != null) {mIb5.setVisibility(View.INVISIBLE);}
        ImageButton mIb6 = findViewById(R.id.imageButton6);
        if (mIb6 != null) {mIb6.setVisibility(View.INVISIBLE);}
        EditText mEt2 = findViewById(R.id.editText2);
        if (mEt2 != null) {mEt2.setVisibility(View.INVISIBLE);}
    }

    public void ShowE () {
        ImageButton mIb5 = findViewById(R.id.imageButton5);
        if (mIb5 != null) {mIb5.setVisibility(View.VISIBLE);}
        ImageButton mIb6 = findViewById(R.id.imageButton6);
        if (mIb6 != null) {mIb6.setVisibility(View.VISIBLE);}
        EditText mEt2 = findViewById(R.id.editText2);
        if (mEt2 != null) {mEt2.setVisibility(View.VISIBLE);}
        // Starting at 16 shows the last name first, and the first press of the next button wraps
        // to input 1 in Nextn.
        mUke  = 16 ;
        if (mEt2 != null) {mEt2.setText(mCn[mUke]);}

    }

    private void Clnf() { mSha = false; }

    /**
     * Nextn steps to the next input name, wrapping from 16 to 1, and loads it into the editor
     * field if that field exists.
     */
    private void Nextn() {
        mUke++; if (mUke > 16) { mUke = 1;}
        EditText mEt2 = findViewById(R.id.editText2);
        if (mEt2 != null) {mEt2.setText(mCn[mUke]);}
    }

    /**
     * Obekt lists slots 1 to 24 as "index) address body", with a blank line for a slot without an
     * address. It does this only after the first parsed message has shown the relay buttons.
     */
    public void Obekt() {
        if (mFirst) {
            String wstr = "";
            for (int i=1;i<25;i++)
            { if (mNomer[i] != null) {wstr = wstr + i+ ") " + mNomer[i] + mTxt[i] + "\r\n" ;}
            else {wstr = wstr + " \r\n" ;}
            }
            mDi2.setText(wstr);
        }
    }

    public void  ShowA() {
        String wstr = "";
        for (int i=0;i<25;i++) { wstr = wstr + mCn[i+20] + "\r\n" ;}
        mDi2.setText(wstr);
    }

    /**
     * ClnA empties the archive slots and saves the file at once. The names and mCn[0] are kept.
     */
    private void ClnA() {
        for (int i=0;i<25;i++) { mCn[i+20] = ""; }
        WraFile();  mDi2.setText(mLast);
    }

    /**
     * Releup sends the relay command to the chosen sender, and only when that address is exactly
     * 12 characters long.
     */
    public void Releup() {
        if (mNomer[mUko].length() == 12) {
            // Both relay flags go into one digit, with relay 1 adding 1 and relay 2 adding 2. With
            // bR1 true and bR2 false the text is "*1R"; with both true it is "*3R". Switching one
            // relay therefore also resends the last requested state of the other.
            int cmdr = 0;
            if ( bR1 ) { cmdr = 1;}
            if ( bR2 ) { cmdr = cmdr + 2;}
            String Komanda ="*"+ cmdr +"R" ;
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(mNomer[mUko] , null, Komanda, null, null);
            mPd ="CMC: " + mNomer[mUko] + " " + Komanda ;  mDi.setText(mPd);
        }
    }

    public void Klava(View view) { switch (view.getId()) {
        case R.id.imageButton:
            Log.d(TAG, " НАЖАТА КНОПКА Label");
            mShe = !mShe;
            if ( mShe ) { ShowE(); } else { HideE(); }
            mDi2.setText(mLast);
            break;
        case R.id.imageButton7:
            pd = new ProgressDialog(this);
            pd.setTitle("ELEX_2051 РЕЛЕ 1");
            pd.setMessage("УДАЛЕННОЕ УПРАВЛЕНИЕ !");
            // The positive and negative buttons set the relay 1 flag and send the command at once.
            // The neutral button only hides the index field and the name editor.
            pd.setButton(DialogInterface.BUTTON_POSITIVE, "ВКЛ ? ",
                    new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                        bR1 = true; Releup(); Log.d(TAG, " НАЖАТА КНОПКА R1"); Clnf();
                    }});
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "ОТКЛ ? ",
                    new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int which) {
                        bR1 = false;  Releup(); Clnf();
                    }  });
            pd.setButton(DialogInterface.BUTTON_NEUTRAL, "OTMEHA",
                    new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                        mEt.setVisibility(View.INVISIBLE); mDi2.setText(mLast); Clnf();
                        mShe = false; HideE();
                    }});
            pd.show();
            break;
        case R.id.imageButton8:
            Log.d(TAG, " НАЖАТА КНОПКА R2");  Clnf();
            pd = new ProgressDialog(this);
            pd.setTitle("ELEX_2051 РЕЛЕ 2");
            pd.setMessage("УДАЛЕННОЕ УПРАВЛЕНИЕ !");
            pd.setButton(DialogInterface.BUTTON_POSITIVE, "ВКЛ ? ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {  bR2 = true; Releup(); Clnf();
                }});
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "ОТКЛ ? ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    bR2 = false;  Releup(); Clnf();
                }});
            pd.setButton(DialogInterface.BUTTON_NEUTRAL, "OTMEHA ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mEt.setVisibility(View.INVISIBLE); mDi2.setText(mLast); Clnf();
                    mShe = false; HideE();
                }});
            pd.show();
            break;
        // The edited text is saved as the name of input mUke. If the field is not found, the
        // previous mPd value is stored instead.
        case R.id.imageButton5:
            EditText mEt2 = findViewById(R.id.editText2);
            if (mEt2 != null)  { mPd = mEt2.getText().toString(); }
            mCn[mUke] = mPd; Rchn(); WraFile();
            Toast.makeText(this, "ФАЙЛ ЗАПИСАН",Toast.LENGTH_SHORT).show();
            break;
        case R.id.imageButton6: Nextn(); break;
        case R.id.imageButton4:
            mSha = !mSha; if ( mSha ) { ShowA();} else {  mDi2.setText(mLast);}
            break;
        // Opening device selection shows the index field with the current slot and the list of
        // received messages. Closing it reads the typed index and draws that device.
        case R.id.imageButton3:
            Log.d(TAG, " НАЖАТА КНОПКА Objekt");
            mBo = !mBo;
            if (mBo) {
                if (mUko > mCor) {mUko = 1;}
                mPd = mUko +"";
                mEt.setText(mPd);  mEt.setVisibility(View.VISIBLE);
                Obekt();
            }else
            { if (mFirst) { Norm(); ShowVd();  } mEt.setVisibility(View.INVISIBLE);
                // Scanning is paused because an accepted message resets mUko to 1, which would
                // replace the chosen device straight away.
                mDi2.setText(mLast);  mBlk = true;
            }
            mShe = false; HideE(); VibStop(); Clnf();
            break;
        // In the exit dialog, yes stops vibration and the timer and finishes the activity, no does
        // nothing, and the neutral button clears the archive.
        case R.id.imageButton2:
            pd = new ProgressDialog(this);
            pd.setTitle(mTitl);
            pd.setMessage("ЗАКОНЧИТЬ РАБОТУ ? ");
            pd.setButton(DialogInterface.BUTTON_POSITIVE, "ДА", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {  VibStop();
                    T10s.cancel(); finish();
                }});
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "HET", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }});
            pd.setButton(DialogInterface.BUTTON_NEUTRAL, "СБРОС АРХИВА", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {  mShe = false; HideE();
                    ClnA(); mEt.setVisibility(View.INVISIBLE); mDi2.setText(mLast);
                }});
            pd.show();
            break;
    }

    }

//---------------------- НОРМАЛИЗАТОР ВХОДНЫХ ДАННЫХ-------------------------------

    public void Norm() {
        String mKont = mEt.getText().toString();
        // An empty field is set to "1" first, so charAt(0) below has a character to read.
        if (mKont.length() == 0) { mEt.setText("1"); }
        char  mSi = mEt.getText().charAt(0);
        // Only the first character counts: digits 2 to 9 pick that slot, anything else picks 1,
        // and a slot above mCor falls back to 1. For example, "37" gives 3, and "5" with mCor 2
        // gives 1.
        mUko = 1; if (mSi == '2') {mUko = 2;} if (mSi == '3') {mUko = 3;} if (mSi == '4') {mUko = 4;}
        if (mSi == '5') {mUko = 5;} if (mSi == '6') {mUko = 6;}
        if (mSi == '7') {mUko = 7;} if (mSi == '8') {mUko = 8;} if (mSi == '9') {mUko = 9;}; if (mUko > mCor) {mUko = 1;}

    }
// _____________ Сдвиг массива  архива _________________________________________
    private void InsNew(String Zapis) {
        // The loop copies from the top down, moving mCn[20..44] into mCn[21..45] without
        // overwriting anything before it is copied, then puts the new entry at mCn[20]. The entry
        // moved into mCn[45] lies beyond the 45 lines WraFile saves.
        for (int i=0;i<25;i++) { mCn[45-i] = mCn[44-i] ;} mCn[20] = Zapis;
    }

     /**
      * ShowRel decodes the low three bits of the status character: bit 0 is relay 1, bit 1 is
      * relay 2, and bit 2 is the power flag. For '5' (binary 110101), relay 1 is on, relay 2 is
      * off and bit 2 is set; for '4', only bit 2 is set.
      */
     private void ShowRel (char mRon) {
        boolean mBr[] = new boolean[4];
        mBr[3] = (mRon & 7) > 3 ; mBr[2] = (mRon & 3) > 1 ;  mBr[1] = (mRon & 1) > 0 ;
        // A colour changes only when a bit differs from mObr: red when a relay turns on, white
        // when it turns off.
        if ( mBr[1] && !mObr[1] )  {mTb1.setBackgroundColor(0xFFFE0101);}
        if ( !mBr[1] && mObr[1] )  {mTb1.setBackgroundColor(0xFFFFFFFF);}
        if ( mBr[2] && !mObr[2] )  {mTb2.setBackgroundColor(0xFFFE0101);}
        if ( !mBr[2] && mObr[2] )  {mTb2.setBackgroundColor(0xFFFFFFFF);}
        // When the power bit goes from set to clear, an archive entry with the message time is
        // added and shown. mAvar is also set, so ShowVd saves and vibrates if it finds a changed
        // body too.
        if ( !mBr[3] && mObr[3] ) {
            mLast = mDatr[mUko] + "_ ПИТАНИЕ от 12 ВОЛЬТ";  InsNew(mLast);  mDi2.setText(mLast);
            mAvar = mLast;
        }
        mObr[3] = mBr[3] ; mObr[2] = mBr[2] ; mObr[1] = mBr[1] ;
    }

    public void ShowVd() {

         boolean  mBnew;

         // mUko is clamped to the range 1 to mCor.
         if ( (mUko < 1) | (mUko > mCor) ) { mUko = 1 ; }
         mPd = mUko +".) " +mNomer[mUko] + mTxt[mUko]; mDi.setText(mPd);  // Вывод телефона

        // Only 18-character bodies are parsed: index 0 is the prefix, 1 to 16 are the input flags
        // and 17 is the relay and power character. Clearing mBsms stops redraws until a later scan
        // accepts a message.
        if ( mTxt[mUko].length()==18 ) { mBsms = false;

            // Строка mTxt -> массив символов sVd для разбора сообщения 18 байт *00000000000000004
            char[] sVd = mTxt[mUko].toCharArray();

            mCh1.setChecked(sVd[1] == '1');   mCh2.setChecked(sVd[2] == '1');
            mCh3.setChecked(sVd[3] == '1');   mCh4.setChecked(sVd[4] == '1');
            mCh5.setChecked(sVd[5] == '1');   mCh6.setChecked(sVd[6] == '1');
            mCh7.setChecked(sVd[7] == '1');   mCh8.setChecked(sVd[8] == '1');
            mCh9.setChecked(sVd[9] == '1');   mCh10.setChecked(sVd[10] == '1');
            mCh11.setChecked(sVd[11] == '1');   mCh12.setChecked(sVd[12] == '1');
            mCh13.setChecked(sVd[13] == '1');   mCh14.setChecked(sVd[14] == '1');
            mCh15.setChecked(sVd[15] == '1');   mCh16.setChecked(sVd[16] == '1');
            // Если это первое сообщение от устройства - показываем кнопки реле
            if (!mFirst) { if (mNomer[mUko].length() == 12) {
                mTb1.setVisibility(View.VISIBLE);  mTb2.setVisibility(View.VISIBLE); mFirst = true;
            }
            }

            // mAvar is cleared before ShowRel, so only a power event or an input raised in this
            // call leads to the save and vibration below.
            mAvar = null;
            ShowRel(sVd[17]);

            //------------------------ ОБРАБОТКА СООБЩЕНИЯ -------------------------------------------
            mPd = "*00000000000000004";
            // mCn[0] keeps the last processed body across restarts. If it does not have 18
            // characters, as after the default file is created, it is replaced by the default body
            // with '4' as its status character.
            if (mCn[0].length() == 18) {  mObody = mCn[0].toCharArray(); } else {
                mObody = mPd.toCharArray(); mCn[0] = mPd;
            }
            // Есть сообщения от датчика , проверяем на  ИЗМЕНЕНИЯ сообщения на соответствие (сравнение)
            mBnew = false;
            // Any difference in characters 1 to 17 marks the body as new. Index 0 is ignored, so a
            // '*' body and a '.' body with the same states count as equal.
            for (int i = 1; i < 18; i++) {
                if (mObody[i] != sVd[i]) { mBnew = true; }
            }

            if (mBnew) {
//           -----------ОСНОВНАЯ ЧАСТЬ  ПОЛУЧЕНИЯ СИГНАЛИЗАЦИИ от ДАТЧИКА ------------

                mCn[0] = mTxt[mUko]; // запоминаем новое сообщение
                mDay = mDatr[mUko] ;
                if (mDay == null) {mDay = GetDate();}

                // Inputs are walked from 16 down to 1, and each one that is '1' now but was not
                // before is archived. Since InsNew puts each entry on top, input 1 ends up newest,
                // and mAvar holds the lowest-numbered raised input. oVd is updated for every
                // input, including those that dropped to '0'.
                for (int i=16; i > 0; i--)  {
                    if (sVd[i] == '1') { if (oVd[i] != '1') {
                        mAvar = mCn[i]; InsNew(mDay +"_" + mCn[i]);
                    }}
                    oVd[i] = sVd[i];
                }

                // Only when something was raised is the file saved, the last event shown and the
                // phone vibrated for 1600 ms.
                if (mAvar != null) {
                    mLast =  mDay +"_" + mAvar; mDi2.setText(mLast); WraFile();
                    Toast.makeText(this, "АРХИВ ЗАПИСАН ",Toast.LENGTH_SHORT).show();
                    Vibron();
                }
            } }
    }


// Входящие SMS уведомления !
    //************************ ЧТЕНИЕ ВХОДЯЩИХ СМС   ***********************************
    public void  GetBody() {
        String msgBody = "" ;  // строка СМС сообщений
        String msgAdr = "" ;  // строка Адреса абонента
        String mpRec = "" ;  // Время сообщения

        int mCosms = 0; // счетчик сообщений

        // The whole SMS inbox is read on each scan. mCosms starts at zero, so every scan refills
        // the slots from 1.
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);

        if (cursor != null &&  cursor.moveToFirst()   ) {
            // The inner loop reads the same row's address, body and date once per column and keeps
            // that row's values. The date is formatted with the default pattern.
            do { for(int idx=0;idx<cursor.getColumnCount();idx++) {
                msgAdr =  cursor.getString(cursor.getColumnIndexOrThrow("address"));  // This is the "phone number"
                msgBody =  cursor.getString(cursor.getColumnIndexOrThrow("body"));    // This is the "message body"
                long Dtim = cursor.getLong(cursor.getColumnIndex("date"));
                SimpleDateFormat sdf = new SimpleDateFormat();
                mpRec = sdf.format(new Date(Dtim));
            } // for
                // A body is accepted only if it has 18 characters, starts with '*' or '.', and has
                // '0' or '1' at positions 1 to 16. Position 17 is not checked here.
                if (msgBody.length() == 18) {
                    char[] simb = msgBody.toCharArray();
                    boolean mCif = false;
                    for (int cif=1; cif < 17; cif++) {  if ( (simb[cif] < '0') | (simb[cif] > '1')) { mCif = true; }}

                    // At most 10 messages are kept per scan, in cursor order. Each accepted one
                    // sets mCor to the count so far and resets the choice to slot 1.
                    if ( (( simb[0] == '*') |( simb[0] == '.')) && (mCosms < 10) )
                    { if (!mCif) { mCosms ++; mNomer[mCosms] = msgAdr; mTxt[mCosms] = msgBody;
                        mDatr[mCosms] = mpRec; mBsms = true ;   mCor = mCosms ; mUko = 1;    }
                    }}
            } while (cursor.moveToNext())  ; }  if (cursor != null) { cursor.close(); }  }

    public void Vibron() {( (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ).vibrate(1600); }

    public void VibStop() { Vibrator vs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  vs.cancel(); }

    /**
     * GetDate formats the current time with SimpleDateFormat's default pattern for the default
     * locale. It is used for the start-up entry and when a slot has no receive time.
     */
    public static String GetDate() { Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat();
        return df.format( cal.getTime());  }

}
