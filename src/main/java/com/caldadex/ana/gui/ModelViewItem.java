package com.caldadex.ana.gui;

/**
 * Pairs a model object with the label shown for it in a list or combo box. Two items are equal
 * when their models are equal, so a fresh item for the same model selects the listed one.
 */
public class ModelViewItem<T>
{
	private final T model;
	private final String label;

	public ModelViewItem(final T model, final String label)
	{
		this.model = model;
		this.label = label;
	}

	public T getModel()
	{
		return model;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final Object other = ((ModelViewItem<?>) o).model;
		return model == null ? other == null : model.equals(other);
	}

	@Override
	public int hashCode()
	{
		return model == null ? 0 : model.hashCode();
	}

	@Override
	public String toString()
	{
		return label;
	}
}
