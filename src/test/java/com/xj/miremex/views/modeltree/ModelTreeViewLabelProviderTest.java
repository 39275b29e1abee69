/*
 * Builds a dirty model with an agent type that holds parameters, texts and connections, plus an
 * experiment and two libraries. It shows the model through the styled label provider and checks
 * each label and which items share an icon. One library's icon is a 5 by 7 PNG written to a
 * temporary folder that serves as the model folder.
 */
package com.xj.miremex.views.modeltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.xj.miremex.objectmodel.elements.graphical.DrawModeEnum;
import com.xj.miremex.objectmodel.elements.graphical.connections.Connector;
import com.xj.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Text;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The model tree's labels and icons: each kind of element with what its label adds to its name,
 * and the icons shared by the elements of a kind.
 */
@RunWith(InEquinox.class)
public class ModelTreeViewLabelProviderTest {

    private final Shell shell = new Shell(Display.getDefault());
    private final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
    /**
     * The model is a field so that tearDown can take it out of the shared workspace whatever the
     * test's outcome.
     */
    private final Model model = new Model();

    @After
    public void tearDown() {
        workspace.removeModelElement(model);
        shell.dispose();
    }

    @Test
    public void elementsAreLabelledAndIconizedByKind() throws Exception {
        File folder = Files.createTempDirectory("model").toFile();
        // A 5 by 7 image with 24-bit red, green and blue masks; its size is what the checks at the
        // end recognise.
        ImageData icon = new ImageData(5, 7, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] {icon};
        loader.save(new File(folder, "lib.png").getPath(), SWT.IMAGE_PNG);

        model.setName("Traffic");
        model.setModelFolder(folder.getPath());
        // The dirty flag gives the model's label a trailing "*".
        model.setDirty(true);
        workspace.addModelElement(model);
        ActiveObjectClass car = new ActiveObjectClass();
        car.setName("Car");
        model.addModelElement(car);
        // The 26-letter default is cut to its first 15 characters plus "..." and shown in quotes;
        // the blank default of speed adds nothing to its label.
        Parameter color = parameter("color", "String", "abcdefghijklmnopqrstuvwxyz");
        Parameter speed = parameter("speed", "double", " ");
        car.addModelElement(color);
        car.addModelElement(speed);
        Text plate = new Text();
        plate.setName("plate");
        plate.setText("twenty characters!!!");
        // The text's 20 characters are cut to 15 plus "..." without quotes, while sign's "short"
        // is shown whole.
        plate.setDrawMode(DrawModeEnum.SHOW_2D_ONLY);
        car.addModelElement(plate);
        Text sign = new Text();
        sign.setName("sign");
        sign.setText("short");
        car.addModelElement(sign);
        Connector connector = new Connector();
        connector.setName("connector");
        connector.setSource(speed);
        // The connector's label joins its source's name and its target, a class reference to Car
        // that is shown as "traffic.Car".
        connector.setTarget(new ClassReference(car));
        car.addModelElement(connector);
        // An unnamed dependence is labelled by its two ends, "speed -> color".
        car.addModelElement(new PlainDependenceConnection(speed, color));
        Experiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        // The experiment's label adds the name of its agent type: "Simulation: Car".
        simulation.setActiveObjectClass(car);
        model.addModelElement(simulation);
        Library roads = new Library();
        roads.setName("Roads");
        // This library becomes item 2 in the tree; its image is checked at the end against the
        // PNG's size.
        roads.setIconFile("icons" + File.separator + "lib.png");
        model.addModelElement(roads);
        Library signs = new Library();
        signs.setName("Signs");
        model.addModelElement(signs);

        ModelTreeViewLabelProvider labels = new ModelTreeViewLabelProvider();
        TreeViewer viewer = new TreeViewer(shell);
        viewer.setContentProvider(new ModelTreeViewContentProvider());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labels));
        viewer.setInput(workspace);
        viewer.expandAll();

        TreeItem modelItem = viewer.getTree().getItem(0);
        assertEquals("Traffic*", modelItem.getText());
        // The model's children appear in the order they were added: Car, Simulation, Roads, Signs,
        // and Car's children likewise.
        TreeItem[] classItems = modelItem.getItem(0).getItems();
        assertEquals("Car", modelItem.getItem(0).getText());
        assertEquals("color: \"abcdefghijklmno...\"", classItems[0].getText());
        assertEquals("speed", classItems[1].getText());
        assertEquals("plate: twenty characte...", classItems[2].getText());
        assertEquals("sign: short", classItems[3].getText());
        assertEquals("connector: speed - traffic.Car", classItems[4].getText());
        assertEquals("speed -> color", classItems[5].getText());
        assertEquals("Simulation: Car", modelItem.getItem(1).getText());
        assertEquals("Roads", modelItem.getItem(2).getText());
        // AbstractGroup is abstract, hence the empty subclass; the group is asked directly rather
        // than through the tree and is labelled with its name alone.
        assertEquals("Experiments", labels.getStyledText(new AbstractGroup(model, "Experiments", Experiment.class) { }).getString());

        // the elements of a kind share one icon; a shape shown in 3D has its own, with the overlay
        assertNotNull(modelItem.getImage());
        assertSame(classItems[0].getImage(), classItems[1].getImage());
        assertNotSame(classItems[0].getImage(), modelItem.getItem(0).getImage());
        assertNotSame(classItems[2].getImage(), classItems[3].getImage());
        assertNotSame(modelItem.getItem(1).getImage(), classItems[0].getImage());
        // a library with an icon file shows it, taken from the model folder
        assertEquals(5, modelItem.getItem(2).getImage().getBounds().width);
        assertEquals(7, modelItem.getItem(2).getImage().getBounds().height);
        assertNotSame(modelItem.getItem(2).getImage(), modelItem.getItem(3).getImage());
        // Asking the provider again for Signs gives the very image object the tree shows.
        assertSame(labels.getImage(signs), modelItem.getItem(3).getImage());
    }

    /**
     * Builds a parameter with a name, a type and a default value; it is not added anywhere.
     */
    private static Parameter parameter(String name, String type, String defaultValue) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType(type);
        parameter.setDefaultValue(defaultValue);
        return parameter;
    }
}
