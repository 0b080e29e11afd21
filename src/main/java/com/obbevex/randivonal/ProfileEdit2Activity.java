/*
 * Second profile step: it edits a motto, an intro text, height and several choice attributes held
 * in spinners. loadDefaultValues fills the spinners, loadData selects stored values or defaults,
 * and collectData writes each position back as a 1-based string code. The wanting-children spinner
 * skips codes, so its value is remapped in both directions.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;

public class ProfileEdit2Activity extends ProfileEditBaseActivity
{
	private EditText etMotto;
	private EditText etBemutatkozas;
	private Spinner spMagassag,spTestalkat,spVegzettseg,spDohanyzas,spNyelv,spAllapot,spGyerekek, spAkarsz;

	@Override
	protected void setContentView() 
	{
		setContentView(R.layout.activity_profile_edit_2);	
	}

	@Override
	protected Class<? extends Activity> nextView()
	{
		return ProfileEdit4Activity.class;
	}

	@Override
	protected Class<? extends Activity> prevView()
	{
		return ProfileEdit1Activity.class;
	}

	@Override
	protected void init()
	{

		etMotto=(EditText)findViewById(R.id.etMotto);
		etBemutatkozas=(EditText)findViewById(R.id.etBemutatkozas);
		
		spMagassag=(Spinner)findViewById(R.id.spMagassag);
		spTestalkat=(Spinner)findViewById(R.id.spTestalkat);
		spVegzettseg=(Spinner)findViewById(R.id.spVegzettseg);
		spDohanyzas=(Spinner)findViewById(R.id.spDohanyzas);
		spNyelv=(Spinner)findViewById(R.id.spNyelv);
		spAllapot=(Spinner)findViewById(R.id.spAllapot);
		spGyerekek=(Spinner)findViewById(R.id.spGyerekek);
		spAkarsz=(Spinner)findViewById(R.id.spAkarsz);
		
		// Keep the parent from intercepting touches so the text field can scroll
		etBemutatkozas.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Every touch stops the parent from intercepting until the finger lifts; returning
				// false lets the EditText still handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
		        switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
		        	case MotionEvent.ACTION_UP:
		            v.getParent().requestDisallowInterceptTouchEvent(false);
		            break;
		        }
				return false;
			}
		});
		
		if (isRegistration)
		{
			btnSave.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			tvTitle.setText(getResources().getString(R.string.Regisztracio2));
		} else
		{
			btnSave.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			tvTitle.setText(getResources().getString(R.string.Modositas));			
		}
	}

	@Override
	protected void loadDefaultValues()
	{
		// The spinner holds the heights 100 to 210 (111 entries), so a height's position is height
		// minus 100, e.g. 180 is position 80.
		Integer[] magassagok = new Integer[111];
		for (int i=100;i<=210;i++)
			magassagok[i-100]=i;
		
		ArrayAdapter<Integer> adMagassag = new ArrayAdapter<Integer>(context,android.R.layout.simple_spinner_item,magassagok);
		adMagassag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMagassag.setAdapter(adMagassag);
		
		setAdapter(spTestalkat,R.array.physique,true,false);
		setAdapter(spVegzettseg,R.array.education,false,false);
		setAdapter(spDohanyzas,R.array.smoke,true,false);
		setAdapter(spNyelv,R.array.languages,true,false);
		setAdapter(spAllapot,R.array.martialstatus,false,false);
		setAdapter(spGyerekek,R.array.children,false,false);
		setAdapter(spAkarsz,R.array.wantchildren,false,false);
	}

	@Override
	protected void loadData(RegisztracioRequestParameterek outData)
	{
		// An empty motto is replaced with a fixed greeting, while an empty intro only gets a hint
		// and stays empty.
		if ((outData.bemutatkozasf!=null)&&(!outData.bemutatkozasf.equals("")))
			etMotto.setText(outData.bemutatkozasf);
		else
			etMotto.setText("Sziasztok!");
		
		if ((outData.bemutatkozas!=null)&&(!outData.bemutatkozas.equals("")))
			etBemutatkozas.setText(outData.bemutatkozas);
		else
			etBemutatkozas.setHint(getString(R.string.irjbovebben));
		
		int magassag;		
		// A missing height defaults by sex: nem "1" gives 165 (position 65), otherwise 180
		// (position 80). A stored height is assumed to lie within 100–210.
		if (outData.magassag==null)
		{
			if ((outData.nem!=null)&&(outData.nem.equals("1")))
				magassag=165;
			else
				magassag=180;
		} else
			magassag=outData.magassag;
		
		spMagassag.setSelection(magassag - 100);
		spTestalkat.setSelection(getSelection(outData.alkat_2011,spTestalkat));
		
		if (outData.svegzettseg==null)
		{
			// A missing education level defaults by age: under 23 selects position 3, otherwise
			// position 4.
			if (getKor()<23)
				spVegzettseg.setSelection(3);
			else
				spVegzettseg.setSelection(4);					
		} else		
			spVegzettseg.setSelection(getSelection(outData.svegzettseg,spVegzettseg));
		
		spDohanyzas.setSelection(getSelection(outData.dohanyzas,spDohanyzas));
		spNyelv.setSelection(getSelection(outData.nyelv_2011,spNyelv));
		spAllapot.setSelection(getSelection(outData.allapot_2011,spAllapot));
		spGyerekek.setSelection(getSelection(outData.gyermek_2011,spGyerekek));
		
		// Stored codes 3 and 4 correspond to spinner items 2 and 3
		String agyermek = outData.agyermek_2011;
		// A null value is passed on to getSelection unchanged.
		if (agyermek!=null)
		{
			if (agyermek.equals("3"))
				agyermek="2";
			else if (agyermek.equals("4"))
				agyermek="3";
		}
		
		spAkarsz.setSelection(getSelection(agyermek,spAkarsz));
	}

	@Override
	protected RegisztracioRequestParameterek collectData(RegisztracioRequestParameterek outData)
	{
		// Outside registration the password fields are cleared, so this step never sends a
		// password when editing.
		if (!isRegistration)
		{
			outData.pass=null;
			outData.pass2=null;
		}
		
		RegisztracioRequestParameterek res=outData;
		
		outData.bemutatkozasf=etMotto.getText().toString();
		outData.bemutatkozas=etBemutatkozas.getText().toString();
		
		// The selected item is the height itself, not a position.
		outData.magassag=(Integer)spMagassag.getSelectedItem();
		// Positions become 1-based codes, e.g. the first item is stored as "1".
		outData.alkat_2011=String.valueOf(spTestalkat.getSelectedItemPosition()+1);
		outData.svegzettseg=String.valueOf(spVegzettseg.getSelectedItemPosition()+1);
		outData.dohanyzas=String.valueOf(spDohanyzas.getSelectedItemPosition()+1);
		outData.nyelv_2011=String.valueOf(spNyelv.getSelectedItemPosition()+1);
		outData.allapot_2011=String.valueOf(spAllapot.getSelectedItemPosition()+1);
		outData.gyermek_2011=String.valueOf(spGyerekek.getSelectedItemPosition()+1);
		outData.agyermek_2011=String.valueOf(spAkarsz.getSelectedItemPosition()+1);
		
		// Spinner items 2 and 3 are stored as codes 3 and 4
		if (outData.agyermek_2011!=null)
		{
			if (outData.agyermek_2011.equals("2"))
				outData.agyermek_2011="3";
			else if (outData.agyermek_2011.equals("3"))
				outData.agyermek_2011="4";
		}
		
		// This step has no checks and always returns the filled outData.
		return res;		
	}
}
