/*
 * Labelled input row that inflates my_text_edit_h, with a title TextView and an EditText, and
 * fills both from the same MyEditView styleable indices that MyEditView reads. Index 4 here
 * becomes the field's background instead of an image, and index 5 gives the title text. Later
 * calls set, read or clear the field or the title. The setters at the end change which views those
 * calls reach.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client7_407.R;

public class MyTextEditHView extends LinearLayout {

	private TextView tittle;
	
	private EditText editContent;

	public MyTextEditHView(Context context) {
		this( context, null);
	}

	public MyTextEditHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 读取属性
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.MyEditView);
		// Inflating with attachToRoot true adds the layout's children to this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.my_text_edit_h, this, true);
		tittle = (TextView) findViewById(R.id.mteh_tittle);
		editContent=(EditText) findViewById(R.id.mteh_edit);

		// 设置属性（按 MyEditView 样式属性的索引读取）
		Drawable img = t.getDrawable(4);
		if (img != null) {
			editContent.setBackgroundDrawable(img);
		}
		String hint = t.getString(3);
		if (hint != null) {
			editContent.setHint(hint);
		}

		String editTxt = t.getString(1);
		if (editTxt != null) {
			editContent.setText(editTxt);
		}
		//设置输入类型
		int inputType=t.getInt(8,0);
		if(inputType!=0){
			switch (inputType){
				case 1:
					editContent.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				case 2:
					editContent.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
			}
		}
		String textTxt = t.getString(5);
		if (textTxt != null) {
			tittle.setText(textTxt);
		}
		// 销毁
		t.recycle();
	}
	
	/*在控制代码中修改属性*/
	public void setEditText(String txt){
		editContent.setText(txt);
	}
	
	/*在控制代码中修改属性*/
	public void setEditText(int id){
		editContent.setText(id);
	}
	
	/*获取输入框内容*/
	public Editable getEditText(){
		return editContent.getText();
	}
	
	/*在控制代码中修改标题名称*/
	public void setTextText(String txt){
		tittle.setText(txt);
	}
	
	/*在控制代码中修改标题名称*/
	public void setTextText(int id){
		tittle.setText(id);
	}
	
	/*获取标题内容*/
	public CharSequence getTextText(){
		return tittle.getText();
	}
	
	/*设置输入框是否可编辑*/
	public void setEditable(boolean isEditable){
		// Touch-mode focus is turned on only when enabling. Disabling calls just
		// setFocusable(false), which keeps the field from taking focus.
		if(isEditable){
			editContent.setFocusableInTouchMode(isEditable);
		}
		editContent.setFocusable(isEditable);
		}
	
	/*清空内容*/
	public void clearContent(){
		editContent.setText("");
	}

	public TextView getTittle() {
		return tittle;
	}

	/**
	 * This only changes the field. No child is added to or removed from the layout, so later title
	 * calls write to the given TextView rather than the inflated one.
	 */
	public void setTittle(TextView tittle) {
		this.tittle = tittle;
	}

	public EditText getEditContent() {
		return editContent;
	}

	public void setEditContent(EditText editContent) {
		this.editContent = editContent;
	}
}
