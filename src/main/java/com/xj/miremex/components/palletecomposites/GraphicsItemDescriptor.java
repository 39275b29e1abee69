/*
 * Holds one picture's name, image and JDOM data element, all set at construction, plus a category
 * name and a model that callers assign later through setters.
 */
package com.xj.miremex.components.palletecomposites;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

public class GraphicsItemDescriptor {
	private String pictureName;
	private Image pictureImage;
	private Element pictureData;
	/**
	 * Both stay null until setCategoryName and setModel are called.
	 */
	private String categoryName;
	private Model model;


	public GraphicsItemDescriptor(String pictureName, Image pictureImage, Element pictureData){
		this.pictureName = pictureName;
		this.pictureImage = pictureImage;
		this.pictureData = pictureData;
	}

	public  String getPictureName() {
		return this.pictureName;
	}

	public  Image getPictureImage() {
		return this.pictureImage;
	}

	public  Element getPictureData() {
		return this.pictureData;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}
}
