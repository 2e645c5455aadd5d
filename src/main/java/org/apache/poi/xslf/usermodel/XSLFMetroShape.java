package org.apache.poi.xslf.usermodel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.sl.usermodel.MetroShapeProvider;
import org.apache.poi.util.Internal;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;

@Internal
public class XSLFMetroShape implements MetroShapeProvider {
    @Override
    public XSLFShape parseShape(final byte[] metroBytes) throws IOException {
        try (final OPCPackage pkg = OPCPackage.open(UnsynchronizedByteArrayInputStream.builder().setByteArray(metroBytes).get())) {
            final PackagePartName shapePN = PackagingURIHelper.createPartName("/drs/shapexml.xml");
            final PackagePart shapePart = pkg.getPart(shapePN);
            if (shapePart != null) {
                try (final InputStream stream = shapePart.getInputStream()) {
                    final CTGroupShape gs = CTGroupShape.Factory.parse(stream, POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
                    // The group is built with no parent sheet, so the returned shape is not
                    // attached to any slide.
                    final XSLFGroupShape xgs = new XSLFGroupShape(gs, null);
                    return xgs.getShapes().get(0);
                }
            }
        } catch (final InvalidFormatException|XmlException e) {
            throw new IOException("can't parse metro shape", e);
        }
        return null;
    }
}
