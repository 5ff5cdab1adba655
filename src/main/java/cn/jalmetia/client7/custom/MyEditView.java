/*
 * Composite input row that inflates my_editview into this LinearLayout and fills its image and
 * text field from MyEditView styleable attributes, each read by its index. After construction, the
 * setters, getEditText and the hint methods act only on the inner EditText.
 */
package cn.jalmetia.client7.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client7_407.R;

public class MyEditView extends LinearLayout {

	private ImageView img1;

	private EditText edit;

	public MyEditView(Context context) {
		// Passing null attrs means every styleable lookup in the two-argument constructor returns
		// its default, so no image, hint, type or text is set from attributes.
		this( context, null);
	}

	public MyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 读取属性
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.MyEditView);
		LayoutInflater.from(context).inflate(R.layout.my_editview, this, true);
		img1 = (ImageView) findViewById(R.id.img);
		edit=(EditText) findViewById(R.id.edit);

		// 设置属性（按 MyEditView 样式属性的索引读取）
		Drawable img = t.getDrawable(4);
		if (img != null) {
			img1.setImageDrawable(img);
		}
		String hint = t.getString(3);
		if (hint != null) {
			edit.setHint(hint);
		}
		// Index 8 picks the input type: 1 gives masked password text and 2 gives a phone keypad.
		// Both 0, the default when the attribute is absent, and any other value keep the type set
		// in the layout.
		int inputType=t.getInt(8,0);
		if(inputType!=0){
			switch (inputType){
				case 1:
					edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				case 2:
					edit.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
			}
		}

		String txt = t.getString(1);
		if (txt != null) {
			edit.setText(txt);
		}
		// 销毁
		t.recycle();
	}
	
	/*在控制代码中修改属性*/
	public void setEditText(String txt){
		edit.setText(txt);
	}
	
	/*在控制代码中修改属性*/
	public void setEditText(int id){
		edit.setText(id);
	}
	
	/*获取输入框内容*/
	public Editable getEditText(){
		return edit.getText();
	}
	
	/*设置输入提示*/
	public void setHint(String hint){
		edit.setHint(hint);
	}
	
	/*修改提示颜色*/
	public void setHintColor(int color){
		edit.setHintTextColor(color);
	}
}
