/*
 * Builds a fixed filter graph in the constructor: preset crossfades filled with numbered LUT
 * layers whose counts come from the loader's metadata, plus tone and color filters, grouped into
 * nested MultiLut nodes that become this mixer's children. Each filter is also registered under a
 * display key, most crossfade presets with a weight of 1.5 or 1.7. The loader must be able to read
 * its metadata while the constructor runs, since addLayers asks it for layer counts.
 */
package com.cybera.pixeq.curve;

public final class FilterPresets extends LutMixer {

  private LutLoader loader;
  private Lut3DBase identity;

  public FilterPresets(LutLoader loader) {
    super();

    this.loader = loader;

    identity = new Lut3D();
    // Built once; getIdentityLut hands out this same instance on every call.
    identity.resetToIdentity();

    /**
     * TONE CURVES
     */
    ContrastGammaCurve gammaChain = new ContrastGammaCurve();

    SaturationFilter saturationChain = new SaturationFilter();

    LevelsCurve levelsCurve = new LevelsCurve();

    /**
     * COLOR BALANCE
     */

    ColorBalanceCurve colorBalance = new ColorBalanceCurve();

    /**
     * FILTERS FROM LUTS LISTS
     */

    Crossfade slide = new Crossfade();
    Crossfade neg = new Crossfade();
    Crossfade vivid = new Crossfade();
    Crossfade vintage = new Crossfade();
    Crossfade cine = new Crossfade();
    Crossfade bw = new Crossfade();
    Crossfade color = new Crossfade();
    Crossfade desaturate = new Crossfade();
    Crossfade xp = new Crossfade();
    Crossfade wac = new Crossfade();

    /**
     * MIXERS (each joins many sub-filters)
     */

    MultiLut artLuts = new MultiLut("film1");
    // addChild throws if a source already has a parent, so each filter can sit in only one group.
    artLuts.addChild(slide);
    artLuts.addChild(vivid);
    artLuts.addChild(xp);

    MultiLut artLuts2 = new MultiLut("film2");
    artLuts2.addChild(vintage);
    artLuts2.addChild(neg);
    artLuts2.addChild(cine);

    MultiLut technical = new MultiLut("dec");
    technical.addChild(bw);
    technical.addChild(color);
    technical.addChild(desaturate);
    technical.addChild(colorBalance);

    MultiLut allPresets = new MultiLut("films");
    allPresets.addChild(artLuts);
    allPresets.addChild(artLuts2);
    allPresets.addChild(wac);


    MultiLut postFilters = new MultiLut("post");
    postFilters.addChild(technical);
    postFilters.addChild(gammaChain);
    postFilters.addChild(levelsCurve);
    postFilters.addChild(saturationChain);

    addLayers(slide, "slide");

    addLayers(neg, "negative");

    addLayers(vivid, "vivid");

    addLayers(vintage, "vintage");

    addLayers(cine, "cine");

    addLayers(bw, "bw");

    addLayers(color, "special");

    addLayers(desaturate, "decolor");

    addLayers(wac, "warmcool");

    // Added before addLayers, so the S-curve is the first child of xp, ahead of the loaded xp
    // layers.
    xp.addChild(new SCurveFilter());

    addLayers(xp, "xp");

    addChild(allPresets);
    addChild(postFilters);

    // The mixer keeps sources in a LinkedHashMap, so this order is the order getSourceNames
    // reports.
    addWeightedSource("slide film", slide, 1.5f);
    addWeightedSource("cross pro.", xp, 1.5f);
    addWeightedSource("vintage", vintage, 1.5f);
    addSource("saturation", saturationChain);
    addWeightedSource("vivid", vivid, 1.5f);
    addWeightedSource("cinema", cine, 1.5f);
    // Only addSource returns the entry, so only these can change gain and bias; weighted entries
    // keep gain 1 and bias 0.
    WeightedSource fogDefog = addSource("fog/defog", colorBalance);
    fogDefog.gain = 0.85f;
    fogDefog.bias = 0.85f;
    addSource("b/w", bw);
    addSource("decolor", desaturate);
    addSource("hdr", levelsCurve);
    addWeightedSource("neg. film", neg, 1.5f);
    addWeightedSource("warm/cool", wac, 1.7f);
    addSource("light", gammaChain);
    addSource("special", color);

  }

  private void addLayers(SourceGroup target, String lutCode) {

    target.name = lutCode;

    // optInt yields 0 for a code missing from the metadata, leaving that crossfade with no layers.
    int layerCount = loader.getMeta().optInt(lutCode);

    for (int i = 0; i < layerCount; i++) {

      // Names are 1-based: a count of 3 for "vivid" gives vivid1, vivid2 and vivid3.
      String lutName = lutCode + (i + 1);

      NamedLutCurve lut = new NamedLutCurve(loader, lutName);
      lut.name = lutName;

      target.addChild(lut);

    }

  }

  public final Lut3DBase getIdentityLut() {
    return identity;
  }

}
