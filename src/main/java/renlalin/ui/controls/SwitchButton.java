package renlalin.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A toggle image: a click flips its selected state first, then calls each delegate, which reads
 * the new state.
 */
public class SwitchButton extends ImageView {
	private final List<View.OnClickListener> delegates = new ArrayList<View.OnClickListener>();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void addDeligate(View.OnClickListener delegate) {
		delegates.add(delegate);
	}

	@Override
	public boolean performClick() {
		setSelected(!isSelected());
		super.performClick();
		for (View.OnClickListener delegate : delegates)
			delegate.onClick(this);
		return true;
	}
}
