/*
 * Exports a library with its labels externalized and reads the properties bundle written beside
 * the model. It then rewrites every value of the same bundle inside the jar, through a zip file
 * system. Loading the jar must give back the rewritten labels on the library, its class and the
 * class's parameter. This shows that the loaded elements take their labels from the bundle under
 * the keys the export chose.
 */
package com.xj.miremex.actions.model;

import static org.junit.Assert.assertEquals;

import com.xj.miremex.actions.file.OpenLibraryAction;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.library.AOCEntry;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.osgi.InEquinox;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A library exported with its labels externalized: the labels go to a bundle named after the
 * library, beside the model and into the jar, under keys of the elements that the jar holds, and
 * the library opened from the jar takes its labels from that bundle.
 */
@RunWith(InEquinox.class)
public class ExternalizeLabelsUtilityTest {

    @Test
    public void labelsGoToTheBundleAndComeBackFromItUnderTheirKeys() throws Exception {
        File folder = Files.createTempDirectory("traffic").toFile();
        Model model = new Model();
        model.setName("Traffic");
        model.setModelFolder(folder.getPath());
        model.setFileName(new File(folder, "Traffic.alp").getPath());
        ActiveObjectClass car = new ActiveObjectClass();
        car.setName("Car");
        car.setGenericParametersLabel("Kinds");
        model.addModelElement(car);
        Parameter speed = new Parameter();
        speed.setName("speed");
        speed.setType("double");
        // The parameter's label and section name both live on its editor, and each becomes an
        // entry of the bundle.
        speed.getParamEditor().setLabel("Speed");
        speed.getParamEditor().setStartSectionWithName("Motion");
        car.addModelElement(speed);
        Library library = new Library();
        library.setName("Vehicles");
        model.addModelElement(library);
        library.setActiveObjectClasses(Collections.singletonList(new AOCEntry(car)));
        MiremexWorkspace.getWorkspace().addModelElement(model);
        String jar = new File(folder, "Vehicles.jar").getPath();

        // With the third argument true, the labels go to Vehicles.properties beside the model as
        // well as into the jar.
        ExportLibraryAction.exportLibrary(library, jar, true);

        Properties written = new Properties();
        try (InputStream in = Files.newInputStream(new File(folder, "Vehicles.properties").toPath())) {
            written.load(in);
        }
        // every label, and the palette's category that has no name of its own
        assertEquals(new HashSet<Object>(Arrays.asList("Vehicles", "Kinds", "Speed", "Motion", "_General")),
                new HashSet<Object>(written.values()));
        // Five entries for five distinct values means each label was written under exactly one
        // key.
        assertEquals(5, written.size());

        // A translator rewrites every label of the bundle in the jar.
        try (FileSystem zip = FileSystems.newFileSystem(new File(jar).toPath(), (ClassLoader) null)) {
            Properties translated = new Properties();
            for (String key : written.stringPropertyNames()) {
                // Each value gets a "T " prefix, for example Speed becomes "T Speed", so the
                // assertions below can tell bundle labels from the model's own.
                translated.setProperty(key, "T " + written.getProperty(key));
            }
            Path bundle = zip.getPath("Vehicles.properties");
            try (OutputStream out = Files.newOutputStream(bundle)) {
                translated.store(out, null);
            }
        }
        Library opened = OpenLibraryAction.loadLibrary(jar, true);
        try {
            assertEquals("T Vehicles", opened.getName());
            ActiveObjectClass openedCar = opened.getActiveObjectClasses().get(0).getActiveObjectClass();
            assertEquals("T Kinds", openedCar.getGenericParametersLabel());
            // The class has one parameter, so index 0 is speed.
            Parameter openedSpeed = openedCar.getParameters().get(0);
            assertEquals("T Speed", openedSpeed.getParamEditor().getLabel());
            assertEquals("T Motion", openedSpeed.getParamEditor().getStartSectionWithName());
        } finally {
            MiremexWorkspace.getWorkspace().removeModelElement(model);
            MiremexWorkspace.getWorkspace().removeModelElement(opened);
        }
    }
}
